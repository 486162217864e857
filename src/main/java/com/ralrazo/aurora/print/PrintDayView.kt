package com.ralrazo.aurora.print

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarEventDrawer
import com.ralrazo.aurora.calendarview.EventDrawState
import com.ralrazo.aurora.calendarview.ValueCurve
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.DensityUtils
import app.calendar.model.EventInfo
import app.calendar.skin.SkinnedCalendarStyle
import kotlin.math.ceil

/**
 * Print view of one day: an hour grid from startHour to endHour, with that day's non-spanning
 * events drawn to the right of the time column.
 */
class PrintDayView : View, ValueCurve {

    private val calendar = Calendar()
    lateinit var calendarDrawerParams: SkinnedCalendarStyle
    private lateinit var calendarDrawer: CalendarEventDrawer
    var pageWidth = 0
    var pageHeight = 0
    var topHeight = 0
    var dragOffsetX = 0
    var dragOffsetY = 0
    var viewWidth = 0
    var viewHeight = 0

    private val dayEvents = ArrayList<EventInfo>()
    private val itemRects = HashMap<Int, EventDrawState>()
    val rectFMap = HashMap<EventDrawState, Any>()

    private var scale = 0.38655463f
    var startHour = 6
    var endHour = 24

    constructor(context: Context) : super(context) { initDrawer(context) }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initDrawer(context) }

    // Snaps the vertical drag offset to the nearest whole cell row.
    override fun transform(value: Float): Float {
        val ds = calendarDrawer.params
        val resolvedWeek = ds.cellHeight * ds.density
        // value is not used here; the result depends only on dragOffsetY. With a 40 px row, an
        // offset of 50 gives 100/40 = 2.5, then (2.5 + 1) / 2 = 1.75, truncated to 1, so the
        // result is 40. An offset of 60 gives (3 + 1) / 2 = 2, so the result is 80.
        val viewStartY = dragOffsetY * 2f / resolvedWeek
        val num = ((viewStartY + 1) / 2).toInt()
        return num * resolvedWeek
    }

    override fun transformWith(value: Float, last: Float): Float {
        val ds = calendarDrawer.params
        // The lower bound is checked first, so the upper bound viewWidth - last wins only when
        // value is at least cellWidth.
        if (value < ds.cellWidth) {
            return ds.cellWidth.toFloat()
        }
        return if (value > this.viewWidth - last) {
            (this.viewWidth - last)
        } else {
            value
        }
    }

    fun updateTextSize(textSize: Int) {
        val ds = calendarDrawer.params
        ds.titleTextPaint.textSize = DensityUtils.dpFloat(
            when (textSize) {
                1 -> 12f
                2 -> 16f
                else -> 8f
            }
        ) * scale
        ds.eventTextPaint.textSize =
            DensityUtils.dpFloat(when (textSize) {
                1 -> 8f
                2 -> 10f
                else -> 6.64f
            }) * scale
        invalidate()
    }

    private fun initDrawer(context: Context) {
        calendarDrawerParams = SkinnedCalendarStyle(context, 0.25f)
        // Scaling is skipped in the layout preview. It happens before the drawer is built, so the
        // drawer starts with the scaled params.
        if (!isInEditMode) {
            calendarDrawerParams.applySkin(null, scale)
        }
        calendarDrawer = CalendarEventDrawer(calendarDrawerParams)
    }

    fun updateHourScale() {
        val ds = calendarDrawer.params
        // Integer division gives the pixel height of one hour, e.g. 900 / (24 - 6) = 50. Equal
        // start and end hours throw ArithmeticException.
        // drawEventsForDay stretches a 24-hour hourHeight over the printed span.
        calendarDrawer.hourHeight = (this.viewHeight / (endHour - startHour)).toFloat() * (endHour - startHour) / 24f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The event list is rebuilt on every draw, and spanning events are left out of the timed
        // grid.
        dayEvents.clear()
        for (info in this.calendar.schemes) {
            if (!info.isSpanning) {
                dayEvents.add(info)
            }
        }

        val ds = calendarDrawer.params
        val topHeight = topHeight
        ds.strokePaint.strokeWidth = ds.density * 0.5f
        ds.tempRect[0, topHeight, pageWidth] = pageHeight
        ds.rectFTemp.set(ds.tempRect)
        // The layer covers topHeight down to the page bottom. restoreToCount below pops it along
        // with the inner save.
        val saveCount = canvas.saveLayer(ds.rectFTemp, null)

        calendarDrawer.drawHorAndTime(
            canvas,
            ds.context,
            pageWidth,
            pageHeight,
            ds.cellWidth.toFloat(),
            topHeight.toFloat(),
            SharedPrefUtils.is24Hour(),
            true,
            startHour,
            endHour
        )
        canvas.save()
        // The clip is inset by the stroke width, rounded up, and starts after the time column, so
        // the grid lines and labels are not covered by event drawing.
        val offset = ceil(ds.strokePaint.strokeWidth.toDouble()).toInt()
        ds.clipPath.rewind()
        ds.rectFTemp.set(
            (offset + ds.cellWidth).toFloat(),
            offset.toFloat(),
            (pageWidth - offset).toFloat(),
            (pageHeight - offset).toFloat()

        )
        val radius = DensityUtils.dpInt(5).toFloat()
        ds.clipPath.addRoundRect(ds.rectFTemp, radius, radius, Path.Direction.CW)
        canvas.clipPath(ds.clipPath)
        calendarDrawer.drawEventsForDay(
            canvas,
            ds.cellWidth.toFloat(),
            topHeight,
            dayEvents,
            false,
            (pageWidth - ds.cellWidth).toFloat(),
            dragOffsetX.toFloat(),
            dragOffsetY.toFloat(),
            -ds.rectFBottom,
            ds.rowTotal,
            this,
            null,
            null,
            rectCallback,
            true,
            false,
            true,
            ds.titleTextPaint,
            startHour,
            endHour
        )
        canvas.restore()

        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.viewWidth = measuredWidth
        this.viewHeight = measuredHeight
        val ds = calendarDrawer.params
        this.pageWidth = viewWidth
        this.pageHeight = viewHeight
        // The page takes the whole measured view, so one hour is pageHeight divided by the hour
        // span.
        calendarDrawer.hourHeight = (pageHeight / (endHour - startHour)).toFloat() * (endHour - startHour) / 24f
    }

    // Reuses one draw state per index and records which event (or the day itself) it belongs to.
    private inner class EventRectCallback : CalendarEventDrawer.IndexCallback {
        override fun getEventRect(index: Int, eventInfo: EventInfo): EventDrawState {
            // Draw states are kept per index for the life of the view and reused across draws.
            // rectFMap holds the latest owner for each state.
            var rectF = itemRects[index]
            if (rectF == null) {
                rectF = EventDrawState()
                itemRects[index] = rectF
            }
            rectFMap[rectF] = eventInfo.eventData
            return rectF
        }

        override fun getDrawRect(index: Int, rect: Any?): RectF {
            var rectF = itemRects[index]
            if (rectF == null) {
                rectF = EventDrawState()
                itemRects[index] = rectF
            }
            // A null rect maps the state to the day's calendar. Any other non-EventInfo value
            // leaves the previous mapping in place.
            if (rect == null) {
                rectFMap.put(rectF, calendar)
            } else if (rect is EventInfo) {
                rectFMap.put(rectF, rect.eventData)
            }
            return rectF.rectF
        }
    }

    private val rectCallback = EventRectCallback()

    fun setData(data: ArrayList<EventInfo>) {
        calendar.setSchemes(data)
        this.invalidate()
    }
}
