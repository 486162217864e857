package com.ralrazo.aurora.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import app.astro.AlternateCalendarFormatter
import app.calendar.date.CalendarDates
import model.CalendarDayInfo
import config.TaskItemConfig
import app.calendar.model.EventInfo
import app.calendar.view.CalendarViewController
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.getBackgroundAlphaPercent
import com.ralrazo.aurora.view.getBackgroundColor
import com.ralrazo.aurora.view.getColorOrDefault
import com.ralrazo.aurora.view.getEventTextColor
import com.ralrazo.aurora.view.getOrDefaultInt
import com.ralrazo.aurora.view.getTextAlphaPercent
import com.ralrazo.aurora.view.setTightLetterSpacingForViews
import com.ralrazo.aurora.view.setTightLetterSpacing
import intent.ColorUtils
import intent.DensityUtils

class WeekWidgetRenderer {
    val stickerIds = intArrayOf(
        R.id.item_month1_sticker,
        R.id.item_month2_sticker,
        R.id.item_month3_sticker,
        R.id.item_month4_sticker,
        R.id.item_month5_sticker,
        R.id.item_month6_sticker,
        R.id.item_month7_sticker,
    )
    val monthIds = intArrayOf(
        R.id.item_month1,
        R.id.item_month2,
        R.id.item_month3,
        R.id.item_month4,
        R.id.item_month5,
        R.id.item_month6,
        R.id.item_month7,
    )
    val lunarIds = intArrayOf(
        R.id.item_day1_lunar,
        R.id.item_day2_lunar,
        R.id.item_day3_lunar,
        R.id.item_day4_lunar,
        R.id.item_day5_lunar,
        R.id.item_day6_lunar,
        R.id.item_day7_lunar,
    )

    val parentMoonIds = intArrayOf(
        R.id.parent_day1_moon,
        R.id.parent_day2_moon,
        R.id.parent_day3_moon,
        R.id.parent_day4_moon,
        R.id.parent_day5_moon,
        R.id.parent_day6_moon,
        R.id.parent_day7_moon,
    )

    val moonIds = intArrayOf(
        R.id.item_day1_moon,
        R.id.item_day2_moon,
        R.id.item_day3_moon,
        R.id.item_day4_moon,
        R.id.item_day5_moon,
        R.id.item_day6_moon,
        R.id.item_day7_moon,
    )
    val monthItemIds = intArrayOf(
        R.id.item_month_item1,
        R.id.item_month_item2,
        R.id.item_month_item3,
        R.id.item_month_item4,
        R.id.item_month_item5,
        R.id.item_month_item6,
        R.id.item_month_item7,
    )
    val todayIds = intArrayOf(
        R.id.item_month_today1,
        R.id.item_month_today2,
        R.id.item_month_today3,
        R.id.item_month_today4,
        R.id.item_month_today5,
        R.id.item_month_today6,
        R.id.item_month_today7,
    )
    var minCellSize: Int = DensityUtils.dpToPx(12)
    var extraOffset = 0
    val totalSize get() = minCellSize + extraOffset
    /**
     * extraOffset adds spacing to each row, so a larger offset fits fewer event lines in the same
     * height.
     */
    fun rowLimit(height: Int) = CalendarUtils.floorDiv(height, minCellSize + (extraOffset))

    fun updateMinSize(size: Float, context: Context) {
        val pixelSize = DensityUtils.dpToPxFloat(size)
        // The cell size only grows. Calling this with a smaller text size keeps the larger height
        // already stored.
        minCellSize = maxOf(CalendarTextFormatter.getTextHeightForSize(pixelSize).toInt(), minCellSize)
    }

    // Fills overlapFlags for one week row; the line indexes used for the check are reset afterwards.
    fun markOverlaps(list: List<CalendarDayInfo>, row: Int, overlapFlags: BooleanArray, limit: Int) {
        // Clearing first stops line indexes left by another row or an earlier render from pinning
        // events to stale lines.
        resetLineIndexes(list, row)
        overlapFlags.fill(false)
        val dayLastEvents: Array<MutableList<EventInfo>> = Array(7) { mutableListOf() }
        for (indexInRow in 0..6) {
            val listIndex = row * 7 + indexInRow
            if (listIndex >= list.size) break
            val dayInfo = list[listIndex]
            val dayEventList = dayInfo.calendar?.schemes ?: continue
            dayLastEvents[indexInRow].clear()
            assignLineIndexes(dayEventList, limit, dayLastEvents[indexInRow])
        }
        for (i in 0..6) {
            for (j in 0..6) {
                // Every pair that overlaps sets flag 0 along with flag j, so day 0 gets a "+N"
                // item whenever any overlap is found. A pair is skipped once both flags are
                // already set.
                if (overlapFlags[0] && overlapFlags[j]) continue
                if (CalendarViewController.hasConflict(dayLastEvents[i], dayLastEvents[j])) {
                    overlapFlags[0] = true
                    overlapFlags[j] = true
                }
            }
        }
        // The indexes set here only feed the overlap check. renderWeeks assigns them again while
        // drawing, so they are cleared before it runs.
        resetLineIndexes(list, row)
    }

    fun resetLineIndexes(list: List<CalendarDayInfo>, row: Int) {
        (0..6).forEach { dayOfRow  ->
            val index = row * 7 + dayOfRow
            if (index >= list.size) return@forEach
            val dayInfo = list[index]
            dayInfo.calendar?.schemes?.forEach { it.eventData.lineIndexForWidget = -1 }
        }
    }

    // Gives the first maxLines events a free line; lastEventInfo keeps the events that land on the last line or beyond.
    fun assignLineIndexes(
        eventInfoList: List<EventInfo>,
        maxLines: Int,
        lastEventInfo: MutableList<EventInfo>
    ) {
        var count = eventInfoList.size
        // At most maxLines events get a line. Later events are never assigned one and stay at -1.
        if (eventInfoList.size > maxLines) {
            count = maxLines
        }
        lastEventInfo.addAll(eventInfoList)
        val usedLines = mutableMapOf<Int, Boolean>()
        for (index in 0 until count) {
            val info = eventInfoList[index]
            // An index already set by an earlier day of the row is kept, so a multi-day event
            // stays on one line across days. A new event takes the lowest free line.
            if (info.eventData.lineIndexForWidget == -1) {
                for (line in 0 until maxLines) {
                    // With maxLines 0 the loop does not run, and an unassigned event leaves
                    // lineIndexForWidget at -1. That -1 is then marked used.
                    val isOccupied = usedLines[line] == true
                    if (!isOccupied) {
                        val lineIndex = line
                        info.eventData.lineIndexForWidget = lineIndex
                        break
                    }
                }
            }
            usedLines[info.eventData.lineIndexForWidget] = true
            // Events placed on lines before the last are dropped from lastEventInfo. The last line
            // and anything past maxLines stay there for the overlap test.
            if (index < maxLines - 1) {
                lastEventInfo.remove(info)
            }
        }
    }

    fun bindEventItem(
        dayInfo: CalendarDayInfo,
        eventInfo: EventInfo,
        isLight: Boolean,
        isMore: Boolean,
        moreCount: Int,
        views: RemoteViews?,
        viewHolder: ViewHelperHolder?,
        textSize: Float
    ) {
        val title = if (isMore) "+${moreCount}" else eventInfo.eventData.eventTitle
        val baseColor = eventInfo.eventData.colorInt ?: eventInfo.color
        // A border color is only derived for the dark theme with the default event color style.
        // Otherwise null is passed on to the text color helper.
        val borderColor = if (isLight || SharedPrefUtils.getEventColorStyle() != 0) {
            null
        } else {
            CalendarColorManager.blendColor(baseColor, Color.WHITE, 30)
        }
        val textColor = if (isMore) {
            ColorUtils.applyAlphaPercent(if (isLight) Color.BLACK else Color.WHITE, 60)
        } else {
            getEventTextColor(isLight, dayInfo.isCurrentMonth, baseColor, borderColor)
        }
        views?.setTextViewText(R.id.item_weight_text, title)
        views?.setTextViewTextSize(R.id.item_weight_text, TypedValue.COMPLEX_UNIT_DIP, textSize)
        views?.setTightLetterSpacing(R.id.item_weight_text)
        views?.setTextColor(R.id.item_weight_text, textColor)

        viewHolder?.setText(R.id.item_weight_text, title)
        viewHolder?.setTextColor(R.id.item_weight_text, textColor)
        viewHolder?.setTextSizeAt(R.id.item_weight_text, TypedValue.COMPLEX_UNIT_DIP, textSize)
        viewHolder?.setTightLetterSpacingForViews(R.id.item_weight_text)

        if (!isMore) {
            if (eventInfo.eventData is EventBean && eventInfo.eventData.isBirthdayType) {
                if (dayInfo.isCurrentMonth) {
                    views?.setInt(R.id.item_weight_birthday, "setColorFilter", textColor)
                    views?.setInt(R.id.item_weight_birthday, "setImageAlpha", 255)
                } else {
                    val bgColor = getBackgroundColor(isLight, baseColor)
                    views?.setInt(R.id.item_weight_birthday, "setColorFilter", bgColor)
                    // Days outside the current month show the icon tinted with the background
                    // color at 40% alpha. 0.4 * 255 gives 102.
                    views?.setInt(R.id.item_weight_birthday, "setImageAlpha", (0.4f * 255).toInt())
                }
                viewHolder?.setImageTintColorAt(R.id.item_weight_birthday, textColor)
                views?.setViewVisibility(R.id.item_weight_task, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_task, false)
                views?.setViewVisibility(R.id.item_weight_head, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_head, false)
                views?.setViewVisibility(R.id.item_weight_birthday, View.VISIBLE)
                viewHolder?.setVisible(R.id.item_weight_birthday, true)
                views?.setViewVisibility(R.id.iv_place_holder, View.GONE)
                viewHolder?.setVisible(R.id.iv_place_holder, false)
            } else if (eventInfo.eventData is EventBean && eventInfo.eventData.isAllDayType) {
                val headColor = getColorOrDefault(eventInfo.color, eventInfo.eventData.colorInt);
                // Converts a percent to a 0–255 alpha. Example: 60 becomes 153, using integer
                // division.
                val headAlpha = getTextAlphaPercent(isLight, dayInfo.isCurrentMonth) * 255 / 100
                views?.setViewVisibility(R.id.item_weight_head, View.VISIBLE)
                views?.setInt(R.id.item_weight_head, "setColorFilter", headColor)
                views?.setInt(R.id.item_weight_head, "setImageAlpha", headAlpha)
                viewHolder?.setVisibleAt(R.id.item_weight_head, true)
                viewHolder?.setImageTintColorAt(R.id.item_weight_head, headColor)
                viewHolder?.setImageAlphaAt(R.id.item_weight_head, headAlpha)
                views?.setViewVisibility(R.id.item_weight_task, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_task, false)
                views?.setViewVisibility(R.id.iv_place_holder, View.VISIBLE)
                viewHolder?.setVisible(R.id.iv_place_holder, true)
            } else if (eventInfo.eventData is TaskBean) {
                if (eventInfo.eventData.isEventDone()) {
                    views?.setImageViewResource(R.id.item_weight_task, R.drawable.widget_day_pro_check)
                    viewHolder?.setImageResourceAt(R.id.item_weight_task, R.drawable.widget_day_pro_check)
                } else {
                    views?.setImageViewResource(R.id.item_weight_task, R.drawable.widget_day_pro_normal)
                    viewHolder?.setImageResourceAt(R.id.item_weight_task, R.drawable.widget_day_pro_normal)
                }
                if (dayInfo.isCurrentMonth) {
                    views?.setInt(R.id.item_weight_task, "setColorFilter", textColor)
                    views?.setInt(R.id.item_weight_task, "setImageAlpha", 255)
                } else {
                    val bgColor = getBackgroundColor(isLight, baseColor)
                    views?.setInt(R.id.item_weight_task, "setColorFilter", bgColor)
                    views?.setInt(R.id.item_weight_task, "setImageAlpha", (0.4f * 255).toInt())
                }
                viewHolder?.setImageTintColorAt(R.id.item_weight_task, textColor)
                views?.setViewVisibility(R.id.item_weight_task, View.VISIBLE)
                viewHolder?.setVisible(R.id.item_weight_task, true)
                views?.setViewVisibility(R.id.item_weight_head, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_head, false)
                views?.setViewVisibility(R.id.item_weight_birthday, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_birthday, false)
                views?.setViewVisibility(R.id.iv_place_holder, View.GONE)
                viewHolder?.setVisible(R.id.iv_place_holder, false)
            } else {
                views?.setViewVisibility(R.id.item_weight_head, View.GONE)
                viewHolder?.setVisibleAt(R.id.item_weight_head, false)
                views?.setViewVisibility(R.id.item_weight_task, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_task, false)
                views?.setViewVisibility(R.id.iv_place_holder, View.VISIBLE)
                viewHolder?.setVisible(R.id.iv_place_holder, true)
                views?.setViewVisibility(R.id.item_weight_birthday, View.GONE)
                viewHolder?.setVisible(R.id.item_weight_birthday, false)
            }
        } else {
            views?.setViewVisibility(R.id.item_weight_head, View.GONE)
            views?.setViewVisibility(R.id.item_weight_task, View.GONE)
            viewHolder?.setVisible(R.id.item_weight_head, false)
            viewHolder?.setVisible(R.id.item_weight_task, false)
            views?.setViewVisibility(R.id.item_weight_birthday, View.GONE)
            viewHolder?.setVisible(R.id.item_weight_birthday, false)
        }
        if (!isMore) {
            val bgColor = getOrDefaultInt(eventInfo.color, eventInfo.eventData.colorInt)
            val bgColorAlpha = getBackgroundAlphaPercent(
                isLight,
                dayInfo.isCurrentMonth,
                eventInfo.eventData.colorInt == 0,
            ) * 255 / 100

            views?.setInt(R.id.item_weight_bg, "setColorFilter", bgColor)
            views?.setInt(R.id.item_weight_bg, "setImageAlpha", bgColorAlpha)
            viewHolder?.setImageTintColorAt(R.id.item_weight_bg, bgColor)
            viewHolder?.setImageAlphaAt(R.id.item_weight_bg, bgColorAlpha)
            views?.setViewVisibility(R.id.item_weight_bg, View.VISIBLE)
            viewHolder?.setVisible(R.id.item_weight_bg, true)
        } else {
            views?.setViewVisibility(R.id.item_weight_bg, View.GONE)
            viewHolder?.setVisible(R.id.item_weight_bg, false)
        }
    }

    fun renderWeeks(
        context: Context,
        mList: List<CalendarDayInfo>,
        week: Int,
        widgetResourceItem: TaskItemConfig,
        changePixel: Int,
        views: RemoteViews? = null,
        holder: SkinViewHolder? = null,
    ) {
        // Clears earlier children before adding new ones, because RemoteViews.addView appends.
        // When views is non-null, the holder is left alone.
        monthItemIds.forEach {
            views?.removeAllViews(it)
                ?: holder?.removeAllViewsAt(it)
        }
        // At most six event lines are shown, whatever the height.
        val limit = rowLimit(changePixel).coerceAtMost(6)

        val overlapFlags = BooleanArray(7)
        markOverlaps(mList, week, overlapFlags, limit)

        // When a custom color is set, lightness comes from isDarkTheme rather than the skin.
        val isLight = if (widgetResourceItem.widgetBg.bgImage != null) {
            widgetResourceItem.widgetBg.isLightBg
        } else {
            widgetResourceItem.skinEntry.light
        }
        val todayAccentColor = if (widgetResourceItem.widgetBg.bgImage != null) {
            // A custom color is assumed to always have a value. The !! throws when
            // customColorValue is null.
            widgetResourceItem.widgetBg.bgColor!!
        } else {
            SkinHelper.getPrimaryColor100(widgetResourceItem.skinEntry)
        }
        val textSizeOriginMinSp = widgetResourceItem.textSize
        val textColor100 = if (widgetResourceItem.widgetBg.bgImage != null) {
            if (widgetResourceItem.widgetBg.isLightBg) Color.BLACK else Color.WHITE
        } else {
            SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 100)
        }

        val isShowLunar = AlternateCalendarFormatter.getCalendarType() > 0
        // The row stays visible when only moon phases are enabled. The lunar text views are hidden
        // separately, one per day.
        views?.setViewVisibility(R.id.ll_lunar, if (isShowLunar || MoonPhaseDataManager.isMoonPhaseTypeSet()) View.VISIBLE else View.GONE)
        holder?.setVisible(R.id.ll_lunar, isShowLunar || MoonPhaseDataManager.isMoonPhaseTypeSet())

        for (index in 0..6) {
            val listIndex = week * 7 + index
            if (listIndex >= mList.size) break
            val dayInfo = mList[listIndex]
            val dayEventList = dayInfo.calendar?.schemes ?: listOf()
            val key = CalendarDates.encodeDate(dayInfo.year, dayInfo.month, dayInfo.day)
            val stickerid = widgetResourceItem.settingInfo.getStickerResId(key)
            views?.setImageViewResource(stickerIds[index], stickerid)
            holder?.setImageResId(stickerIds[index], stickerid)

            views?.setTextViewText(monthIds[index], dayInfo.day.toString())
            holder?.setText(monthIds[index], dayInfo.day.toString())

            // 0 means no moon icon. The parent container is then hidden.
            val moonColor = MoonPhaseDataManager.getPhaseDataForDay(dayInfo.moonKey)?.getDrawableResId() ?: 0
            views?.setImageViewResource(moonIds[index], moonColor)
            holder?.setImageResId(moonIds[index], moonColor)

            views?.setViewVisibility(parentMoonIds[index], if (moonColor != 0) View.VISIBLE else View.GONE)
            holder?.setVisible(parentMoonIds[index], moonColor != 0)

            views?.setViewVisibility(lunarIds[index], if (isShowLunar) View.VISIBLE else View.GONE)
            holder?.setVisible(lunarIds[index], isShowLunar)

            if (isShowLunar) {
                // formatDayOfMonth takes a zero-based month, while dayInfo.month is one-based.
                val lunarText = AlternateCalendarFormatter.formatDayOfMonth(
                    dayInfo.year,
                    dayInfo.month - 1,
                    dayInfo.day,
                )
                views?.setTextViewText(lunarIds[index], lunarText)
                holder?.setText(lunarIds[index], lunarText)
                val lunarColor = if (isLight) {
                    if (dayInfo.isCurrentMonth) ColorUtils.applyAlphaPercent(textColor100, 60) else ColorUtils.applyAlphaPercent(textColor100, 30)
                } else {
                    if (dayInfo.isCurrentMonth) ColorUtils.applyAlphaPercent(textColor100, 30) else ColorUtils.applyAlphaPercent(textColor100, 30)
                }
                views?.setTextColor(lunarIds[index], lunarColor)
                holder?.setTextColor(lunarIds[index], lunarColor)
            }

            val dateTextColor = if (dayInfo.isToday) {
                dayInfo.textColor
            } else {
                if (isLight) {
                    if (dayInfo.isCurrentMonth) ColorUtils.applyAlphaPercent(textColor100, 87) else ColorUtils.applyAlphaPercent(textColor100, 30)
                } else {
                    (if (dayInfo.isCurrentMonth) ColorUtils.applyAlphaPercent(textColor100, 60) else ColorUtils.applyAlphaPercent(textColor100, 30))
                }
            }
            views?.setTextColor(monthIds[index], dateTextColor)
            holder?.setTextColor(monthIds[index], dateTextColor)

            views?.setViewVisibility(todayIds[index], if (dayInfo.isToday) View.VISIBLE else View.GONE)
            holder?.setVisible(todayIds[index], dayInfo.isToday)
            views?.setInt(todayIds[index], "setColorFilter", todayAccentColor)
            holder?.setColorFilter(todayIds[index], todayAccentColor)

            val line1Alpha = ColorUtils.applyAlphaPercent(textColor100, 100)
            views?.setInt(R.id.item_month_line1, "setColorFilter", line1Alpha)
            holder?.setColorFilter(R.id.item_month_line1, line1Alpha)
            // Count shown in the "+N" item on the last line; 0 when every event fits
            val moreCount = if (!overlapFlags[index] && dayEventList.size <= limit) {
                0
            } else {
                // The "+N" item takes the last line itself, hence the +1. Example: 8 events and
                // limit 6 show 5 events plus "+3".
                dayEventList.size - limit + 1
            }
            // Layouts indexed by how many extra days an event spans in this row
            val layout = when (widgetResourceItem.settingInfo.fontIndex) {
                2 -> {
                    intArrayOf(
                        R.layout.layout_widget_weight_1_18dp,
                        R.layout.layout_widget_weight_2_18dp,
                        R.layout.layout_widget_weight_3_18dp,
                        R.layout.layout_widget_weight_4_18dp,
                        R.layout.layout_widget_weight_5_18dp,
                        R.layout.layout_widget_weight_6_18dp,
                        R.layout.layout_widget_weight_7_18dp,
                    )
                }
                1 -> {
                    intArrayOf(
                        R.layout.layout_widget_weight_1_16dp,
                        R.layout.layout_widget_weight_2_16dp,
                        R.layout.layout_widget_weight_3_16dp,
                        R.layout.layout_widget_weight_4_16dp,
                        R.layout.layout_widget_weight_5_16dp,
                        R.layout.layout_widget_weight_6_16dp,
                        R.layout.layout_widget_weight_7_16dp,
                    )
                }
                else -> {
                    intArrayOf(
                        R.layout.layout_widget_weight_1_12dp,
                        R.layout.layout_widget_weight_2_12dp,
                        R.layout.layout_widget_weight_3_12dp,
                        R.layout.layout_widget_weight_4_12dp,
                        R.layout.layout_widget_weight_5_12dp,
                        R.layout.layout_widget_weight_6_12dp,
                        R.layout.layout_widget_weight_7_12dp,
                    )
                }
            }
            if (dayEventList.isEmpty()) {
                // A day with no events still gets limit placeholders, so every day column keeps
                // the same height.
                for (line in 0 until limit) {
                    if (views != null) {
                        val childView = RemoteViews(context.packageName, R.layout.layout_widget_weight_1_empty)
                        views.addView(monthItemIds[line], childView)
                    } else if (holder != null) {
                        val childView = LayoutInflater.from(context).inflate(
                            R.layout.layout_widget_weight_1_empty,
                            holder.findView(monthItemIds[line]) as ViewGroup?,
                            false,
                        )
                        holder.addView(monthItemIds[line], childView)
                    }
                }
            } else {
                // Any line in 0 until limit that was not taken by an event or the "+N" item gets
                // an empty placeholder further down.
                val usedLines = mutableMapOf<Int, Boolean>()
                for (line in 0 until limit) {
                    if (line !in 0 until dayEventList.size) continue
                    val info = dayEventList[line]
                    // lineIndexForWidget was reset to -1 at the end of markOverlaps, so events
                    // that start in this row are placed again here. An earlier day of the same row
                    // may already have set the line of a shared event.
                    if (info.eventData.lineIndexForWidget == -1) {
                        // Unlike assignLineIndexes, the search is bounded by the smaller of the
                        // event count and limit.
                        val eventCount = dayEventList.size.coerceAtMost(limit)
                        for (lineIndex in 0 until eventCount) {
                            val isOccupied = usedLines[lineIndex] == true
                            if (!isOccupied) {
                                info.eventData.lineIndexForWidget = lineIndex
                                break
                            }
                        }
                    }
                    val lineIndex = info.eventData.lineIndexForWidget
                    usedLines[lineIndex] = true
                    val shouldDraw: Boolean
                    val show: Boolean
                    var count: Int
                    val tempIndex: Int
                    val layoutResource: Int
                    // The last visible line is given to the "+N" item whenever moreCount is
                    // positive. The event at that position is then not drawn, and a fixed 10 dp
                    // text size is used.
                    if (line == limit - 1 && moreCount > 0) {
                        count = moreCount
                        show = true
                        shouldDraw = true
                        tempIndex = line
                        layoutResource = 0
                    } else if (info.dayIndex != 0 && index != 0) {
                        // Continuation of an event already drawn from an earlier day of this row
                        show = false
                        shouldDraw = false
                        count = 0
                        tempIndex = line
                        layoutResource = 0
                    } else {
                        // Span is how many more days of this row the event covers, capped at the
                        // row end. Example: index 2, days 4, dayIndex 0 gives min(6,7)-2-1 = 3, so
                        // layout[3], the four-day layout.
                        val span = (index + info.days - info.dayIndex).coerceAtMost(7) - index - 1
                        show = false
                        shouldDraw = true
                        count = 0
                        // A drawn event goes to the line recorded in lineIndexForWidget, not to
                        // its list position. The "+N" item and skipped continuations use the list
                        // position instead.
                        tempIndex = lineIndex
                        layoutResource = span
                    }

                    if (shouldDraw) {
                        if (views != null) {
                            val childView = RemoteViews(context.packageName, layout[layoutResource])
                            views.addView(monthItemIds[tempIndex], childView)
                            bindEventItem(dayInfo, info, isLight, show, count, childView, null, if (show) 10f else textSizeOriginMinSp)

                        } else if (holder != null) {
                            val childView = LayoutInflater.from(context).inflate(
                                layout[layoutResource],
                                holder.findView(monthItemIds[tempIndex]) as ViewGroup?,
                                false,
                            )
                            holder.addView(monthItemIds[tempIndex], childView)
                            bindEventItem(dayInfo, info, isLight, show, count, null, ViewHelperHolder(childView), if (show) 10f else textSizeOriginMinSp)
                        }
                    }
                }
                (0 until limit).forEach{
                    if (usedLines[it] == null || usedLines[it] == false) {
                        if (views != null) {
                            val childView = RemoteViews(context.packageName, R.layout.layout_widget_weight_1_empty)
                            views.addView(monthItemIds[it], childView)
                        } else if (holder != null) {
                            val childView = LayoutInflater.from(context).inflate(
                                R.layout.layout_widget_weight_1_empty,
                                holder.findView(monthItemIds[it]) as ViewGroup?,
                                false,
                            )
                            holder.addView(monthItemIds[it], childView)
                        }
                    }
                }
            }
        }
    }
}
