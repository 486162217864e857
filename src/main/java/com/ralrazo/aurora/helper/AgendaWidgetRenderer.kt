package com.ralrazo.aurora.helper

import app.calendar.model.AgendaBaseItem
import app.calendar.model.AgendaEmptyItem
import app.calendar.model.AgendaIconModel
import app.calendar.model.CalendarItem
import app.calendar.model.DerivedEventTime
import app.calendar.model.EventInfo
import app.calendar.model.EventTimeModel
import app.calendar.model.MoonPhaseData
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.annotation.IdRes
import app.astro.AlternateCalendarFormatter
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.ColorUtils
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.getThemeTextColor
import com.ralrazo.aurora.view.setRippleOvalBackground
import com.ralrazo.aurora.view.setTightLetterSpacingForViews
import com.ralrazo.aurora.view.setTightLetterSpacing
import com.ralrazo.aurora.widget.MoonItemBinder
import com.ralrazo.aurora.widget.WidgetDateState
import app.calendar.date.CalendarDates
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import java.util.TreeMap

/**
 * Shared widget agenda rendering helpers.
 *
 * Input/Output summary:
 * - Ins: widget RemoteViews, view helpers, today state, and agenda entities.
 * - Outs: bound row views and normalized agenda list.
 */
object AgendaWidgetRenderer {
    val dayPattern = DateFormatUtils.buildDatePattern(showDay = true)
    val weekPattern = DateFormatUtils.buildDatePattern(showWeekday = true)
    val monthYearPattern = DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, abbreviateMonth = true)
    val timePattern = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true)

    /**
     * Agenda comparator used by widget list sorting.
     */
    private val compareEvents: (EventInfo, EventInfo) -> Int =
        { eventInfo1, eventInfo2 ->
            val eventData1 = eventInfo1.eventData
            val eventData2 = eventInfo2.eventData
            if (eventData1.isAllDayType && eventData2.isAllDayType) {
                eventData1.eventTitle.compareTo(eventData2.eventTitle)
            } else if (eventData1.isAllDayType) {
                -1
            } else if (eventData2.isAllDayType) {
                1
            } else {
                if (eventData1.initStartTime == eventData2.initStartTime) {
                    eventData1.eventTitle.compareTo(eventData2.eventTitle)
                } else eventData1.initStartTime.compareTo(eventData2.initStartTime)
            }
        }

    /**
     * Bind event model into the corresponding view state.
     */
    internal fun renderAgendaModel(
        context: Context,
        skinHolder: SkinViewHolder? = null,
        views: RemoteViews? = null,
        helperHolder: ViewHelperHolder? = null,
        agendaModel: EventTimeModel,
        titleSizeSp: Float,
        subSizeSp: Float,
        isLightOnDarkText: Boolean,
        majorText: Int,
        subText: Int = getThemeTextColor(context, isLightOnDarkText)
    ) {
        bindEvent(context, skinHolder, views, helperHolder, agendaModel.eventInfo, titleSizeSp, subSizeSp, isLightOnDarkText, majorText, subText)
    }

    /**
     * Bind event model into the corresponding view state.
     */
    internal fun renderEventWithToday(
        context: Context,
        skinHolder: SkinViewHolder? = null,
        views: RemoteViews? = null,
        helperHolder: ViewHelperHolder? = null,
        agendaModel: DerivedEventTime,
        widgetToday: WidgetDateState,
        titleSizeSp: Float,
        subSizeSp: Float,
        isLightOnDarkText: Boolean,
        majorText: Int,
        majorCircle: Int,
        majorHover: Int,
        subText: Int = getThemeTextColor(context, isLightOnDarkText)
    ) {
        bindDateHeader(
            skinHolder,
            views,
            helperHolder,
            widgetToday.dayCode,
            majorCircle,
            majorHover,
            agendaModel.offsetMillis,
            agendaModel.eventInfo.span
        )
        bindEvent(context, skinHolder, views, helperHolder, agendaModel.eventInfo, titleSizeSp, subSizeSp, isLightOnDarkText, majorText, subText)
    }

    /**
     * Bind event model into the corresponding view state.
     */
    fun bindEvent(
        context: Context,
        skinHolder: SkinViewHolder?,
        views: RemoteViews?,
        helperHolder: ViewHelperHolder?,
        agendaModel: EventInfo,
        titleSizeSp: Float,
        subSizeSp: Float,
        isLightOnDarkText: Boolean,
        majorText: Int,
        subText: Int
    ) {
        skinHolder?.setTextSizeSpAt(R.id.adapter_agenda_event_title, titleSizeSp)
        skinHolder?.setTextSizeSpAt(R.id.adapter_agenda_event_time, subSizeSp)
        skinHolder?.setTextSizeSpAt(R.id.adapter_agenda_event_loca, subSizeSp)
        skinHolder?.setTextSizeSpAt(R.id.adapter_agenda_event_desc, subSizeSp)
        skinHolder?.setTightLetterSpacingForViews(
            R.id.adapter_agenda_event_title,
            R.id.adapter_agenda_event_time,
            R.id.adapter_agenda_event_loca,
            R.id.adapter_agenda_event_desc,
            R.id.birthday_text_type
        )
        views?.setTextViewTextSize(R.id.tv_event_title, TypedValue.COMPLEX_UNIT_SP, titleSizeSp)
        views?.setTextViewTextSize(R.id.tv_event_date, TypedValue.COMPLEX_UNIT_SP, subSizeSp)
        views?.setTextViewTextSize(R.id.tv_event_location, TypedValue.COMPLEX_UNIT_SP, subSizeSp)
        views?.setTightLetterSpacing(
            R.id.tv_event_title,
            R.id.tv_event_date,
            R.id.tv_event_location
        )
        helperHolder?.setTextSizeSpAt(R.id.tv_event_title, titleSizeSp)
        // The helper holder sizes date and location at titleSizeSp, unlike the RemoteViews branch,
        // which uses subSizeSp for them.
        helperHolder?.setTextSizeSpAt(R.id.tv_event_date, titleSizeSp)
        helperHolder?.setTextSizeSpAt(R.id.tv_event_location, titleSizeSp)
        helperHolder?.setTightLetterSpacingForViews(
            R.id.tv_event_title,
            R.id.tv_event_date,
            R.id.tv_event_location
        )

        val eventInfo = agendaModel.eventData
        val eventTitle = eventInfo.eventTitle
        val eventTime = CalendarTextFormatter.formatEventTimeLabel(agendaModel, context, timePattern)
        val stickerResId = StickerManager.getStickerRes(agendaModel.span) ?: 0
        val moonDrawableRes = MoonPhaseDataManager.getPhaseDataForDay(agendaModel.span)
        bindStickers(
            skinHolder,
            views,
            helperHolder,
            stickerResId,
            moonDrawableRes
        )
        skinHolder?.setVisibleAt(R.id.adapter_agenda_event_repeat_icon, eventInfo.isRepeatValid())
        skinHolder?.setVisibleAt(R.id.adapter_agenda_event_reminder_icon, eventInfo.hasReminder())
        skinHolder?.setVisibleAt(
            R.id.adapter_agenda_event_attachment_icon,
            eventInfo is EventBean && eventInfo.attachmentsNotEmpty
        )

        // Only an EventBean with a contact yields a type label; every other case falls back to an
        // empty string, which hides the birthday type views.
        val contactTypeLabel =
            (eventInfo as? EventBean?)?.eventContact?.getTypeLabel(context)?.toString()
                ?: ""
        if (contactTypeLabel.isBlank()) {
            skinHolder?.setVisibleAt(R.id.birthday_text_type, false)
            skinHolder?.setVisibleAt(R.id.birthday_text_type_line, false)
        } else {
            skinHolder?.setVisibleAt(R.id.birthday_text_type, true)
            skinHolder?.setTextOrGoneAt(
                R.id.birthday_text_type,
                contactTypeLabel
            )
            skinHolder?.setVisibleAt(R.id.birthday_text_type_line, true)
        }

        skinHolder?.setTextKeepVisibleAt(
            R.id.adapter_agenda_event_title,
            eventTitle
        )
        skinHolder?.setTextOrGoneAt(
            R.id.adapter_agenda_event_time,
            eventTime
        )
        views?.setTextViewText(R.id.tv_event_title, eventInfo.eventTitle)
        helperHolder?.setTextOrGoneAt(R.id.tv_event_title, eventInfo.eventTitle)
        // The contact label is prefixed with " | " only when present, e.g. "Birthday | Mar 3
        // 10:00"; otherwise the plain event time is shown.
        views?.setTextViewText(
            R.id.tv_event_date,
            (if (contactTypeLabel.isBlank()) contactTypeLabel else contactTypeLabel + " | ") + eventTime
        )
        helperHolder?.setTextOrGoneAt(
            R.id.tv_event_date,
            (if (contactTypeLabel.isBlank()) contactTypeLabel else contactTypeLabel + " | ") + eventTime
        )

        // Done tasks draw their title in majorText with alpha 30 of 255 to fade them.
        val doneAlphaColor =
            ColorUtils.applyAlpha(
                majorText,
                30
            )
        var isDone = false
        // Every branch resets the strike-through flag and status icon visibility because recycled
        // views keep state from the previous row.
        if (eventInfo is TaskBean) {
            isDone = eventInfo.isEventDone()
            if (isDone) {
                skinHolder?.addPaintFlagAt(R.id.adapter_agenda_event_title, Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                skinHolder?.removePaintFlagAt(R.id.adapter_agenda_event_title, Paint.STRIKE_THRU_TEXT_FLAG)
            }
            skinHolder?.setVisibleAt(R.id.adapter_agenda_task_status, true)
            skinHolder?.setImageResourceAt(
                R.id.adapter_agenda_task_status,
                if (isDone) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
            )
            views?.setViewVisible(R.id.iv_task_status, true)
            helperHolder?.setVisibleAt(R.id.iv_task_status, true)
            val taskStatusDrawable =
                if (eventInfo.isEventDone()) {
                    R.drawable.checkbox_select_style
                } else {
                    R.drawable.checkbox_normal_style
                }
            views?.setImageViewResource(R.id.iv_task_status, taskStatusDrawable)
            helperHolder?.setImageResourceAt(R.id.iv_task_status, taskStatusDrawable)
            views?.setRippleOvalBackground(intArrayOf(R.id.iv_task_status), isLightOnDarkText)
            views?.setInt(R.id.iv_task_status, "setColorFilter", majorText)
            // 255 * 0.8 truncates to 204, the alpha for the task checkbox.
            views?.setInt(R.id.iv_task_status, "setImageAlpha", (255 * 0.8f).toInt())
            helperHolder?.setImageTintColorAt(R.id.iv_task_status, majorText)
            helperHolder?.setImageAlphaAt(R.id.iv_task_status, (255 * 0.8f).toInt())
        } else {
            skinHolder?.removePaintFlagAt(R.id.adapter_agenda_event_title, Paint.STRIKE_THRU_TEXT_FLAG)
            skinHolder?.setVisibleAt(R.id.adapter_agenda_task_status, false)
            views?.setViewVisible(R.id.iv_task_status, false)
            helperHolder?.setVisibleAt(R.id.iv_task_status, false)
        }

        skinHolder?.setTextColorAt(
            R.id.adapter_agenda_event_title,
            if (isDone) doneAlphaColor else majorText
        )
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_task_status, subText)
        skinHolder?.setTextColorAt(R.id.adapter_agenda_event_time, subText)
        skinHolder?.setTextColorAt(R.id.birthday_text_type, subText)
        skinHolder?.setBackgroundColorAt(R.id.birthday_text_type_line, subText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_event_location_icon, subText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_event_desc_icon, subText)
        skinHolder?.setTextColorAt(R.id.adapter_agenda_event_desc, subText)
        skinHolder?.setTextColorAt(R.id.adapter_agenda_event_loca, subText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_event_reminder_icon, subText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_event_repeat_icon, subText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_event_attachment_icon, subText)
        views?.setTextColor(R.id.tv_event_title, majorText)
        // The icon tint is the opaque subText colour, and subText's own alpha is applied through
        // setImageAlpha instead, e.g. a subText alpha of 128 gives a full colour at half image
        // alpha.
        val tintColor = ColorUtils.withAlpha(subText, 255)
        val iconAlpha = Color.alpha(subText)
        views?.setInt(R.id.iv_event_loc, "setColorFilter", tintColor)
        views?.setInt(R.id.iv_event_loc, "setImageAlpha", iconAlpha)
        views?.setInt(R.id.iv_event_desc, "setColorFilter", tintColor)
        views?.setInt(R.id.iv_event_desc, "setImageAlpha", iconAlpha)
        views?.setTextColor(R.id.tv_event_date, subText)
        views?.setTextColor(R.id.tv_event_location, subText)

        helperHolder?.setTextColorAt(R.id.tv_event_title, majorText)
        helperHolder?.setImageTintColorAt(R.id.iv_event_loc, subText)
        helperHolder?.setImageTintColorAt(R.id.iv_event_desc, subText)
        helperHolder?.setTextColorAt(R.id.tv_event_date, subText)
        helperHolder?.setTextColorAt(R.id.tv_event_location, subText)

        val isBirthdayType = eventInfo.isBirthdayType
        views?.setIconTint(R.id.item_day_birthday, majorText, isBirthdayType)
        helperHolder?.setVisibleAt(R.id.item_day_birthday, isBirthdayType)
        helperHolder?.setImageTintColorAt(R.id.item_day_birthday, majorText)
        skinHolder?.setImageTintColorAt(R.id.adapter_agenda_birthday, majorText)
        skinHolder?.setVisibleAt(R.id.adapter_agenda_birthday, isBirthdayType)
    }

    /**
     * Bind day model into the corresponding view state.
     */
    fun bindDay(
        skinHolder: SkinViewHolder? = null,
        views: RemoteViews? = null,
        helperHolder: ViewHelperHolder? = null,
        majorCircle: Int,
        majorHover: Int,
        agendaModel: AgendaIconModel,
        widgetToday: WidgetDateState
    ) {
        // The position value is a date code, converted to millis so the header can format the day
        // and weekday.
        val reminderTime = CalendarDates.codeToMillis(agendaModel.positionValue)
        bindDateHeader(
            skinHolder,
            views,
            helperHolder,
            widgetToday.dayCode,
            majorCircle,
            majorHover,
            reminderTime,
            agendaModel.positionValue
        )
        // A missing sticker name maps to 0, which bindStickers treats as no sticker.
        val stickerRes = StickerManager.getStickerResByName(agendaModel.title)
        bindStickers(skinHolder, views, helperHolder, stickerRes ?: 0, agendaModel.icon)
    }

    /**
     * Bind empty day model into the corresponding view state.
     */
    fun bindEmptyDay(
        skinHolder: SkinViewHolder? = null,
        views: RemoteViews? = null,
        helperHolder: ViewHelperHolder? = null,
        majorCircle: Int,
        majorHover: Int,
        agendaModel: AgendaEmptyItem,
        widgetToday: WidgetDateState
    ) {
        val todayInMillis = widgetToday.dayMillis
        val todayCode = widgetToday.dayCode
        bindDateHeader(skinHolder, views, helperHolder, todayCode, majorCircle, majorHover, todayInMillis, todayCode)

        // A zero sticker id together with a missing moon phase hides the icon row and shows the
        // empty text instead.
        val stickerResId = StickerManager.getStickerRes(todayCode) ?: 0
        val moonDrawableRes = MoonPhaseDataManager.getPhaseDataForDay(todayCode)
        val stickerVisible = bindStickers(skinHolder, views, helperHolder, stickerResId, moonDrawableRes)

        // The empty-day message and the icons are mutually exclusive, so a day with a sticker or
        // moon icon never shows the empty text.
        skinHolder?.setVisibleAt(R.id.adapter_agenda_empty, !stickerVisible)
        views?.setTextColor(R.id.tv_event_empty, majorHover)
        views?.setViewVisible(R.id.tv_event_empty, !stickerVisible)
        helperHolder?.setTextColorAt(R.id.tv_event_empty, majorHover)
        helperHolder?.setVisibleAt(R.id.tv_event_empty, !stickerVisible)
    }

    /**
     * Bind month header model into the corresponding view state.
     */
    fun bindMonthHeader(
        skinHolder: SkinViewHolder? = null,
        views: RemoteViews? = null,
        helperHolder: ViewHelperHolder? = null,
        agendaModel: CalendarItem,
        color: Int? = null
    ) {
        val stringDate =
            CalendarDates.formatDateWithPattern(
                agendaModel.time,
                datePattern = monthYearPattern
            ) + (if (AlternateCalendarFormatter.getCalendarType() > 0) agendaModel.dateLabel else "")
        skinHolder?.setTextOrGoneAt(
            R.id.adapter_agenda_date_month, stringDate
        )

        views?.setTextViewText(R.id.tv_year_month_date, stringDate)
        helperHolder?.setTextOrGoneAt(R.id.tv_year_month_date, stringDate)

        // Without a colour the month header text colour is left as it was.
        if (color != null) {
            views?.setTextColor(R.id.tv_year_month_date, color)
            helperHolder?.setTextColorAt(R.id.tv_year_month_date, color)
        }
    }

    /**
     * Collect agenda items rendered by the widget calendar list.
     */
    fun collectAgendaItems(
        monthStartCode: Int,
        monthEndCode: Int,
        calendarMap: Map<Int, Any?>,
        widgetTodayDay: WidgetDateState
    ): List<Any> {
        val todayCode = widgetTodayDay.calendarValues.getCalendarInt()
        val specialDayMaps = StickerManager.getSpecialDays(monthStartCode, monthEndCode)
        val specialDayModels = HashMap<Int, AgendaBaseItem>()
        specialDayMaps.forEach { (key, name) ->
            if (monthStartCode <= key && key <= monthEndCode) {
                // Special days are only added for dates absent from calendarMap, which keeps each
                // date code to a single entry when the maps are merged.
                if (calendarMap[key] == null) {
                    specialDayModels[key] =
                        AgendaIconModel(
                            key,
                            name,
                            false
                        )
                }
            }
        }
        if (MoonPhaseDataManager.isMoonPhaseTypeSet()) {
            val moonSparseArray = MoonPhaseDataManager.getMoonPhaseDataMap()
            for (index in 0 until moonSparseArray.size()) {
                val dateCode = moonSparseArray.keyAt(index)
                val moonData = moonSparseArray.valueAt(index)
                if (monthStartCode <= dateCode && dateCode <= monthEndCode) {
                    // Days that already have calendar data skip the moon entry here, so moon icons
                    // only create or extend rows for otherwise empty days.
                    if (calendarMap[dateCode] == null) {
                        val model = specialDayModels[dateCode]
                        if (model == null) {
                            specialDayModels[dateCode] = AgendaIconModel(
                                dateCode,
                                null,
                                false,
                                moonData
                            )
                        } else if (model is AgendaIconModel) {
                            // When a sticker row already exists for this day, the moon icon is
                            // attached to it instead of adding a second row for the same date.
                            model.icon = moonData
                        }
                    }
                }
            }
        }
        // Guarantees today appears in the list even with no events, sticker or moon phase, so the
        // widget can show an empty-day row for it.
        if (specialDayModels[todayCode] == null && calendarMap[todayCode] == null) {
            specialDayModels[todayCode] = AgendaEmptyItem()
        }
        val totalDays = ArrayList<Any>()
        var monthValue = 0
        // calendarMap entries win over specialDayModels on the same key only because
        // specialDayModels holds no key that calendarMap has; the TreeMap then walks day codes in
        // ascending order so month headers and rows come out chronologically.
        val eventDateMap = TreeMap(calendarMap + specialDayModels)
        eventDateMap.entries.forEach { entry ->
            val value = entry.value
            if (value is Calendar) {
                // Starts as the day's own time; a timed event lasting one day overwrites it with
                // its start, and the overwritten value carries on to the following events of the
                // same day.
                var dateMillis = value.getTimeInMillis()
                val currentMonth = value.year * 100 + value.month
                // A month header is added whenever the year*100+month value changes from the
                // previous Calendar day, e.g. 2024 and month 3 give 202403; monthValue starts at
                // 0, so the first Calendar day always gets a header.
                if (monthValue != currentMonth) {
                    totalDays.add(
                        CalendarItem(
                            value.getTimeInMillis(),
                            value
                        )
                    )
                    monthValue = currentMonth
                }
                if (value.schemes.isNotEmpty()) {
                    // Sorts the day's own event list in place
                    value.schemes.sortWith { o1, o2 -> compareEvents(o1, o2) }
                    val events = value.schemes
                    for (index in events.indices) {
                        val eventInfo = events[index]
                        if (!eventInfo.eventData.isAllDayType && eventInfo.days == 1) {
                            dateMillis = eventInfo.startMillis
                        }
                        // Only the first event of a day becomes a DerivedEventTime, which
                        // renderEventWithToday binds with a date header; later events of that day
                        // become EventTimeModel and render without one.
                        if (index == 0) totalDays.add(
                            DerivedEventTime(
                                eventInfo,
                                dateMillis
                            )
                        ) else totalDays.add(EventTimeModel(eventInfo, dateMillis))
                    }
                }
            } else if (value is AgendaBaseItem) {
                totalDays.add(value)
            }
        }
        return totalDays
    }

    /**
     * Convert Boolean to RemoteViews visibility and apply to target view.
     *
     * Output: Sets `View.VISIBLE` when true, `View.GONE` when false.
     */
    fun RemoteViews.setViewVisible(@IdRes viewId: Int, isVisible: Boolean) {
        setViewVisibility(viewId, if (isVisible) android.view.View.VISIBLE else android.view.View.GONE)
    }

    /**
     * Show or hide an ImageView and apply the tint color only when visible.
     */
    fun RemoteViews.setIconTint(@IdRes viewId: Int, color: Int, isVisible: Boolean) {
        setViewVisible(viewId, isVisible)
        // The tint is skipped when hidden, leaving whatever colour filter the view already had.
        if (isVisible) setInt(viewId, "setColorFilter", color)
    }

    /**
     * Bind date header (day number + weekday name + optional lunar date).
     *
     * Input: Timestamp and date code, colors
     * Output: Updates day display views with formatted text and colors
     */
    fun bindDateHeader(
        skinHolder: SkinViewHolder?,
        views: RemoteViews?,
        helperHolder: ViewHelperHolder?,
        todayCode: Int,
        majorCircle: Int,
        majorHover: Int,
        offsetMillis: Long,
        dateCode: Int?
    ) {
        val day = CalendarDates.formatDate(offsetMillis, datePattern = dayPattern)
        val week = CalendarDates.formatDateWithPattern(offsetMillis, datePattern = weekPattern)
        // With a date code the lunar text comes from year, month and day fields, with the month
        // shifted to zero-based; without one it is taken from the timestamp.
        var lunarDay =
            if (dateCode != null) CalendarDates.run { AlternateCalendarFormatter.formatDayOfMonth(
                getYearOfCode(dateCode),
                getMonthOfCode(dateCode) - 1,
                getDayOfCode(dateCode)
            ) } else AlternateCalendarFormatter.formatDayFromMillis(offsetMillis)
        // The header uses majorCircle only when dateCode matches todayCode; a null dateCode never
        // matches, so it always gets majorHover.
        val finalColor = if (dateCode == todayCode) majorCircle else majorHover
        skinHolder?.apply {
            setTextOrGoneAt(R.id.adapter_agenda_date_week, week)
            setTextOrGoneAt(R.id.adapter_agenda_date_day, day)
            // A null lunar value becomes an empty string so setTextOrGoneAt gets non-null text.
            setTextOrGoneAt(R.id.adapter_agenda_date_day_lunar, lunarDay ?: "")
            setTextColorAt(R.id.adapter_agenda_date_week, finalColor)
            setTextColorAt(R.id.adapter_agenda_date_day, finalColor)
            setTextColorAt(R.id.adapter_agenda_date_day_lunar, finalColor)
        }

        views?.apply {
            setTextViewText(R.id.tv_event_week, week)
            setTextViewText(R.id.tv_event_day, day)
            // For RemoteViews a null or blank lunar date hides the view instead of showing empty
            // text.
            setTextOrHide(R.id.tv_event_day_lunar, lunarDay)
            setTextColor(R.id.tv_event_week, finalColor)
            setTextColor(R.id.tv_event_day, finalColor)
            setTextColor(R.id.tv_event_day_lunar, finalColor)
        }
        helperHolder?.apply {
            setTextOrGoneAt(R.id.tv_event_week, week)
            setTextOrGoneAt(R.id.tv_event_day, day)
            setTextOrGoneAt(R.id.tv_event_day_lunar, lunarDay ?: "")
            setTextColorAt(R.id.tv_event_week, finalColor)
            setTextColorAt(R.id.tv_event_day, finalColor)
            setTextColorAt(R.id.tv_event_day_lunar, finalColor)
        }
    }

    /**
     * Bind sticker and moon phase icons to the day header.
     *
     * @return true when a sticker or a moon phase icon is shown.
     */
    fun bindStickers(
        skinHolder: SkinViewHolder?,
        views: RemoteViews?,
        helperHolder: ViewHelperHolder?,
        stickerResId: Int,
        moonDrawableRes: MoonPhaseData?
    ): Boolean {
        // A missing moon phase maps to resource id 0, the same "no icon" value used for stickers.
        val moonIconResId = moonDrawableRes?.getDrawableResId() ?: 0
        if (skinHolder != null) {
            MoonItemBinder.bindIcon(skinHolder, R.id.adapter_agenda_sticker, stickerResId)
            MoonItemBinder.bindIcon(skinHolder, R.id.adapter_agenda_moon, moonIconResId)
            skinHolder.setVisibleAt(
                R.id.adapter_agenda_icons_layout,
                stickerResId != 0 || moonIconResId != 0
            )
        }

        if (views != null) {
            MoonItemBinder.bindRemoteIcon(views, R.id.widget_agenda_sticker, stickerResId)
            MoonItemBinder.bindRemoteIcon(views, R.id.widget_agenda_moon, moonIconResId)
            views.setViewVisible(
                R.id.widget_agenda_icons_layout,
                stickerResId != 0 || moonIconResId != 0
            )
        }

        if (helperHolder != null) {
            MoonItemBinder.bindIcon(helperHolder, R.id.widget_agenda_sticker, stickerResId)
            MoonItemBinder.bindIcon(helperHolder, R.id.widget_agenda_moon, moonIconResId)
            helperHolder.setVisibleAt(
                R.id.widget_agenda_icons_layout,
                stickerResId != 0 || moonIconResId != 0
            )
        }

        // Matches the visibility given to the icon layout in each branch above.
        return stickerResId != 0 || moonIconResId != 0
    }

    /**
     * Set text on a view or hide it if text is null/blank.
     *
     * Input: Text string or null
     * Output: Sets visibility to VISIBLE with text, or GONE if null/blank (text remains untouched in GONE case)
     */
    fun RemoteViews.setTextOrHide(@IdRes viewId: Int, text: String?) {
        val shouldHide = text.isNullOrBlank()
        setViewVisible(viewId, !shouldHide)
        // Hidden views keep their previous text, since no text is set when blank.
        if (!shouldHide) setTextViewText(viewId, text)
    }
}
