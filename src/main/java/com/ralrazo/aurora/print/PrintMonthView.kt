package com.ralrazo.aurora.print

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarEventDrawer2
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.calendarview.CalendarViewDelegate
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.DensityUtils
import app.calendar.model.EventInfo
import app.astro.AlternateCalendarFormatter
import app.calendar.skin.SkinnedCalendarStyle

/**
 * Print month grid with 7 columns and weekRows rows. Day number, optional alternate-calendar line
 * and events are stacked in each cell.
 */
class PrintMonthView : View {
    var mYear = 0
    var mMonth = 0
    private var weekRows = 0
    var mHeight = 0

    private var leadingDays = 0
    private var dayWidth = 0f
    var mItemHeight = 0
    var mItemWidth = 0
    lateinit var eventDrawer: CalendarEventDrawer2
    private var scale = 0.38655463f
    private var weekBackground = ""

    var mDelegate: CalendarViewDelegate
    var mCurMonthTextPaint: Paint
    var mOtherMonthTextPaint: Paint

    var mCurMonthLunarTextPaint: Paint
    var mOtherMonthLunarTextPaint: Paint

    private val headerHeight: Int
    private var lunarHeight: Int = 0
    private var lunarOffset: Int = 0

    var mItems: List<Calendar> = ArrayList()
    private val weekRects = ArrayList<RectF>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mDelegate = CalendarViewDelegate(context, null)
        mCurMonthTextPaint = Paint()
        mOtherMonthTextPaint = Paint()
        mCurMonthLunarTextPaint = Paint()
        mOtherMonthLunarTextPaint = Paint()

        mCurMonthTextPaint.isAntiAlias = true
        mCurMonthTextPaint.textAlign = Paint.Align.CENTER
        mCurMonthTextPaint.color = 0xff111111.toInt()
        mCurMonthTextPaint.isFakeBoldText = false
        mCurMonthTextPaint.typeface = Typeface.SANS_SERIF
        mCurMonthTextPaint.textSize = DensityUtils.dpInt(14).toFloat()
        mOtherMonthTextPaint.isAntiAlias = true
        mOtherMonthTextPaint.textAlign = Paint.Align.CENTER
        mOtherMonthTextPaint.color = 0xffe1e1e1.toInt()
        mOtherMonthTextPaint.isFakeBoldText = false
        mOtherMonthTextPaint.typeface = Typeface.SANS_SERIF
        mOtherMonthTextPaint.textSize = DensityUtils.dpInt(14).toFloat()

        mCurMonthLunarTextPaint.isAntiAlias = true
        mCurMonthLunarTextPaint.typeface = Typeface.SANS_SERIF
        mCurMonthLunarTextPaint.textAlign = Paint.Align.CENTER
        mOtherMonthLunarTextPaint.isAntiAlias = true
        mOtherMonthLunarTextPaint.typeface = Typeface.SANS_SERIF
        mOtherMonthLunarTextPaint.textAlign = Paint.Align.CENTER
        headerHeight = DensityUtils.dpInt(22)
        this.lunarHeight = DensityUtils.dpInt(14)
        this.lunarOffset = DensityUtils.dpInt(1)

        // The defaults above apply only in the layout preview. Otherwise skin colours and scaled
        // sizes replace them. eventDrawer is assigned only here, so it stays uninitialised in edit
        // mode.
        val styles = SkinnedCalendarStyle(context,0.5f)
        if (!isInEditMode) {
            styles.applySkin(null,scale)
            eventDrawer = CalendarEventDrawer2(styles)
            // Mode 1 makes onDraw draw only selected days and stop at the trailing limit.
            mDelegate.mode = 1
            val weekStart = SharedPrefUtils.getFirstDayOfWeek()
            if (mDelegate.weekStart != weekStart) {
                mDelegate.weekStart = weekStart
            }
            mDelegate.textScale = scale

            mCurMonthTextPaint.color = SkinHelper.getColorAttr(context,"black")
            mCurMonthTextPaint.textSize = DensityUtils.dpFloat(10.08f) * scale
            mCurMonthLunarTextPaint.color = SkinHelper.getColorAttr(context,"black")
            mCurMonthLunarTextPaint.textSize = DensityUtils.dpFloat(10.08f) * scale
            mOtherMonthTextPaint.color = SkinHelper.getColorAttr(context,"black")
            mOtherMonthTextPaint.textSize = DensityUtils.dpFloat(10.08f) * scale

            // The faded colour is used for days that are not selected, since dayPaint picks the
            // paint by isSelected.
            mOtherMonthTextPaint.color = SkinHelper.getColorAttr(context,"black-30")
            mOtherMonthTextPaint.textSize = DensityUtils.dpFloat(10.08f) * scale
            eventDrawer.params.fillPaintSolid.color = SkinHelper.getPrimaryColorFromContext(context,10)
            eventDrawer.params.moonGapValue = DensityUtils.dpInt(1)
            // The font resource replaces the SANS_SERIF typeface set on all four paints.
            this.setPaintTypeface(ResourcesCompat.getFont(context, R.font.roboto_light))
        }
    }

    fun refreshSchemes() {
        val map = mDelegate.schemeDates
        // A null or empty map leaves every day's schemes as they were. Otherwise days missing from
        // the map are cleared.
        if (map != null && !map.isEmpty()) {
            for (day in mItems) {
                val scheme = map[day.dateKey]
                if (scheme != null) {
                    day.copySchemes(scheme)
                } else {
                    day.clearSchemes()
                }
            }
        }
    }

    fun updateTextSize(textSize: Int) {
        val styles = eventDrawer.params
        styles.smallCaptionPaint.textSize = DensityUtils.dpFloat(
            when (textSize) {
                1 -> 12f
                2 -> 16f
                else -> 9f
            }
        ) * scale
        styles.dayNumberSize = ((DensityUtils.dpFloat(when (textSize) {
            1 -> 16f
            2 -> 18f
            else -> 12f
        }) * scale).toInt())
        // This is derived from the caption paint, so it must follow the text size change above.
        styles.ascentSub = CalendarTextFormatter.getBaselineOffset(styles.smallCaptionPaint)
        invalidate()
    }

    fun updateWeekBackground(weekBackground: String) {
        this.weekBackground = weekBackground
        invalidate()
    }

    private var itemSet: HashSet<String> = HashSet()
    fun clearLineIndex (week: Int) {
        for (i in 0..6) {
            // mItems must hold at least week * 7 + 7 days.
            val calendar = mItems[week * 7 + i]
            for (scheme in calendar.schemes) {
                scheme.eventData.lineIndex = -1
            }
        }
    }

    fun drawDay(canvas: Canvas, day: Calendar, row: Int, column: Int, index: Int) {
        val x2 = mItemWidth * column
        val y2 = mItemHeight * row
        day.setCellPosition(row, column)
        drawDayContent(canvas, day, x2, y2)
    }

    private fun drawWeek(week: Int) {
        // The header shrinks with textScale, e.g. 22dp × 0.3866 is about 8.5dp, truncated to whole
        // pixels.
        val headerHeight = (headerHeight * mDelegate.textScale).toInt()
        // Events reached from several weeks share eventData, so stale indexes are reset first.
        // They are reset again afterwards, leaving itemSet as the only record passed on to
        // drawDayEvents.
        clearLineIndex(week)
        itemSet.clear()
        for (i in 0..6) {
            val day = mItems[week * 7 + i]
            eventDrawer.markHiddenEvents(day.schemes, mItemHeight - headerHeight, itemSet)
        }
        clearLineIndex(week)
    }

    private fun lunarPaint(day: Calendar): Paint {
       return if (day.selected) mCurMonthLunarTextPaint else mOtherMonthLunarTextPaint
    }
    private fun dayPaint(day: Calendar): Paint {
        return if (day.selected) mCurMonthTextPaint else mOtherMonthTextPaint
    }

    fun loadMonthData() {
        val leadingTotal =
            CalendarUtils.getLastDayOffset(this.mYear, this.mMonth, mDelegate.weekStart)
        val firstOffset =
            CalendarUtils.getFirstDayOffset(this.mYear, this.mMonth, mDelegate.weekStart)
        val total = CalendarUtils.getDaysInMonth(this.mYear, this.mMonth)
        leadingDays = leadingTotal
        mItems = CalendarUtils.getMonthDays(
            this.mYear, this.mMonth, mDelegate.currentCalendar,
            mDelegate.weekStart
        )

        val trailingDays = leadingTotal + firstOffset + total
        // In modes other than 0 the sum is divided by 7 and truncated, e.g. 2 + 4 + 29 = 35 gives
        // 5 rows. A remainder drops the partial row.
        weekRows = if (mDelegate.mode == 0) 6 else trailingDays / 7
        refreshSchemes()
        invalidate()
    }

    fun setYearMonth(year: Int, month: Int) {
        this.mYear = year
        this.mMonth = month
        this.loadMonthData()
        // This uses whatever mItemHeight holds now. onDraw recomputes mItemHeight from the actual
        // view height.
        mHeight = CalendarUtils.getMonthHeightForMode(
            this.mYear, this.mMonth, this.mItemHeight,
            mDelegate.weekStart, mDelegate.mode
        )
    }

    fun drawDayContent(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        val lunarStyle = AlternateCalendarFormatter.getCalendarType()
        val curTextPaint = dayPaint(calendar)
        val headerHeight = (headerHeight * mDelegate.textScale).toInt()
        canvas.drawText(
            calendar.day.toString(),
            x + this.dayWidth / 2f,
            y.toFloat() + headerHeight / 2f + CalendarTextFormatter.getBaselineOffset(curTextPaint),
            curTextPaint
        )
        var lunarHeightHeight = y + headerHeight
        var lunHeight = 0
        // The alternate-calendar line is drawn only when a calendar type is set, and its height is
        // then taken from the event area.
        if (lunarStyle > 0) {
            val lunarHeight = (lunarHeight * mDelegate.textScale).toInt()
            lunHeight = lunarHeight
            val lunarPaint = lunarPaint(calendar)
            val oldSize = lunarPaint.textSize
            val lunarYPosition = lunarHeightHeight + CalendarTextFormatter.getTextHeight(lunarPaint) / 2f - lunarOffset + CalendarTextFormatter.getBaselineOffset(lunarPaint)
            canvas.drawText(calendar.lunar.toString(), x + this.dayWidth / 2f, lunarYPosition, lunarPaint)
            lunarHeightHeight += lunarHeight
            lunarPaint.textSize = oldSize
        }

        eventDrawer.drawDayEvents(
            canvas, lunarHeightHeight, calendar,
            calendar.schemes, dayWidth, mItemHeight - headerHeight - lunHeight, 7,
            isSelect = true, excludeEventKeys = itemSet)
    }

    override fun onDraw(canvas: Canvas) {
        // weekRows stays 0 until loadMonthData runs. Returning here keeps eventDrawer untouched
        // before that.
        if (weekRows == 0) {
            return
        }

        val width = this.width
        val height = this.height
        // Integer division, so leftover pixels below the last row stay empty.
        mItemHeight = height / weekRows

        val segmentWidth = width / 7f
        dayWidth = segmentWidth
        val backgroundWidth = dayWidth
        eventDrawer.drawGrid(
            canvas, weekRows, width, height,
            backgroundWidth, mItemHeight, weekBackground
        )

        if (weekRows == 0) {
            return
        }

        mItemWidth = width / 7
        eventDrawer.clearClickTargets()
        // Row rects are reallocated only when the row count changes.
        if (weekRects.size != weekRows) {
            weekRects.clear()
            for (i in 0 until weekRows) {
                weekRects.add(RectF())
            }
        }
        val total = weekRows * 7
        var index = 0
        for (row in 0 until weekRows) {
            // drawWeek must run before the row's days are drawn, so itemSet holds this week's line
            // assignments.
            drawWeek(row)
            for (column in 0 until 7) {
                val day = mItems[index]
                if (mDelegate.mode == 1) {
                    // In mode 1 the whole draw ends here, including the row rects below.
                    if (index > mItems.size - leadingDays) {
                        return
                    }
                    if (day.selected) {
                        drawDay(canvas, day,row, column, index)
                    }
                } else if (mDelegate.mode == 2 && index >= total) {
                    return
                } else {
                    drawDay(canvas, day,row, column, index)
                }
                index++
            }
        }
        // Each row rect spans the full width below the unscaled header. Any exception while
        // setting them is ignored.
        try {
            for (row in 0 until weekRows) {
                weekRects[row]
                    .set(
                        0f, (row * this.mItemHeight + this.headerHeight).toFloat(),
                        this.dayWidth * 7, ((row + 1) * this.mItemHeight).toFloat()
                    )
            }
        } catch (ignore: Exception) {
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        // Once a month is loaded, the height is forced to mHeight. Before that the parent's spec
        // is used.
        if (weekRows != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setPaintTypeface(typeface: Typeface?) {
        mCurMonthTextPaint.typeface = typeface
        mOtherMonthTextPaint.typeface = typeface
        mCurMonthLunarTextPaint.typeface = typeface
        mOtherMonthLunarTextPaint.typeface = typeface
    }

    fun setSchemeDate(mSchemeDates: Map<Int, Calendar>) {
        // Day cells pick up the new dates only on the next refreshSchemes or loadMonthData.
        mDelegate.applySchemeDates(mSchemeDates)
        invalidate()
    }
}
