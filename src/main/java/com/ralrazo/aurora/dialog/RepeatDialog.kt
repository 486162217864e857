package com.ralrazo.aurora.dialog

import app.adapter.PopupItemAdapter
import app.adapter.WeekCheckAdapter
import app.adapter.RepeatWeeklyAdapter
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.astro.AlternateCalendarFormatter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import intent.ActivityIntents
import intent.DensityUtils
import intent.StringUtils
import app.calendar.model.DisplayConfig
import app.calendar.model.TextBoundsUtil
import app.calendar.model.WeekSelection
import popup.FloatPopup
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class RepeatDialog(
    private val source: RepeatFrom
) {

    private var repeatDialog: AppCompatDialog? = null
    private var dateInfo: WeekSelection? = null
    private var viewHolder: ViewHelperHolder? = null
    private var weekdayAdapter: WeekCheckAdapter? = null
    private var repeatEndEnabled = false
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    private var useWeekStart = false

    private var lastMonthCalendarType: Int = -1
    private var lastYearCalendarType: Int = -1

    // Mode and work-shift state
    private var repeatMode: Int = MODE_REPEAT
    private var workDays: Int = 2
    private var offDays: Int = 2
    private var workShiftStart: Long = 0L
    private var lastRepeatType: Int = 0
    private var endCount = 5
    private var endCountDialog: AppCompatDialog? = null
    private val intervalByType: HashMap<Int, Int> = HashMap()
    private val popupByType: HashMap<Int, FloatPopup> = HashMap()
    private val repeatData = EventRepeat()
    private val normalRepeat = EventRepeat()
    private val shiftRepeat = EventRepeat()
    private val endTypePopup = FloatPopup()
    private val modePopup = FloatPopup()


    private var monthlyPopup = FloatPopup()
    private var yearlyPopup = FloatPopup()

    private val switchListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (repeatMode == MODE_SHIFT) {
            if (isChecked) {
                switchToWorkShift()
            } else {
                repeatData.clearData()
                repeatData.isWorkShift = false
            }
            refreshWorkShiftUi()
            return@OnCheckedChangeListener
        }

        if (source == RepeatFrom.EVENT) {
            DataReportUtils.logEvent("event_repeat_button_click")
        }
        if (isChecked) {
            // Types 0 and -1 both mean no repeat; only then is a type restored, so turning the
            // switch on never overwrites a set type.
            if (repeatData.repeatType == 0
                || repeatData.repeatType == -1
            ) {
                val restoreType = if (
                    lastRepeatType == -1
                    || lastRepeatType == 0
                ) {
                    1
                } else {
                    lastRepeatType
                }
                repeatData.repeatType = restoreType
                repeatData.onlyWorkDay = false
                repeatData.isWorkShift = false
                repeatData.intervalCount = 1
                updateRepeatUi(repeatData)
            }
        } else {
            // Remember the type so turning the switch back on restores it.
            lastRepeatType = repeatData.repeatType
            repeatData.repeatType = 0
            repeatData.repeatWeeklyString = ""
            repeatData.onlyWorkDay = false
            repeatData.isWorkShift = false
            repeatData.repeatMonthType = -1
            repeatData.intervalCount = 1
            updateRepeatUi(repeatData)
        }
    }

    private val datePicker = CopyDateDialogHelper()

    fun show(
        activity: BaseActivity,
        repeat: EventRepeat?,
        selectedDate: WeekSelection,
        listener: DialogHelper.DialogListener?,
        showWorkShiftPanel: Boolean = false
    ) {
        if (!ActivityIntents.canResolveIntent(activity)) {
            return
        }

        val repeatInfo = selectedDate
        this.dateInfo = repeatInfo
        resetState(repeat, showWorkShiftPanel)
        // A count end keeps its stored count instead of the default set by resetState.
        if (repeatData.isRepeatEndCount) {
            endCount = repeatData.endCounts
        }
        if (repeatData.repeatType == 4) {
            lastYearCalendarType = repeatData.alternateCalendarType
        } else if (repeatData.repeatType == 3) {
            lastMonthCalendarType = repeatData.alternateCalendarType
        }

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_repeat, null)

        val viewHolder = ViewHelperHolder(view)
        val feedbackView = viewHolder.findView(R.id.work_shift_calendar_feedback) as TextView?
        feedbackView?.visibility = View.VISIBLE
        try {
            val builder = SpannableStringBuilder()
            builder.append(activity.getText(R.string.phrase_contact_us))
            val spannedText = SpannedString(builder)
            val spanned = spannedText.getSpans(0, spannedText.length, ForegroundColorSpan::class.java)
            // A link is only made when the string holds exactly one coloured span; otherwise the
            // whole text opens feedback.
            if (spanned.size == 1) {
                val startSpan = spannedText.getSpanStart(spanned[0])
                val endSpan = spannedText.getSpanEnd(spanned[0])
                val linkSpan = WorkshiftLinkSpan(activity)
                val originSpannable = SpannableString(spannedText)
                originSpannable.setSpan(linkSpan, startSpan, endSpan, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                feedbackView?.apply {
                    text = originSpannable
                    movementMethod = LinkMovementMethod.getInstance()
                    setHighlightColor(Color.TRANSPARENT)
                }
            } else {
                feedbackView?.setOnClickListener {
                    DataReportUtils.logEvent("sync_feedback_click")
                    ShareFeedbackUtils.sendFeedback(activity, "workshift")
                }
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            feedbackView?.setOnClickListener {
                DataReportUtils.logEvent("sync_feedback_click")
                ShareFeedbackUtils.sendFeedback(activity, "workshift")
            }
        }
        viewHolder.setOnCheckedChangeListenerAt(R.id.dialog_repeat_switch, switchListener)
        viewHolder.setVisibleAt(R.id.dialog_repeat_title_arrow, source == RepeatFrom.EVENT)
        viewHolder.setClickListenerAt(R.id.dialog_repeat_mode_layout) { v ->
            if (source == RepeatFrom.EVENT) {
                DataReportUtils.logEvent("event_repeat_modepop_show")
                viewHolder.setRotationAt(R.id.dialog_repeat_title_arrow, 180f)
                val imageView = viewHolder.findView(R.id.dialog_repeat_title_arrow)
                showModePopup(activity, v, imageView as ImageView)
            }
        }
        viewHolder.setClickListenerAt(R.id.repeat_vip_lock) {
        }
        monthlyPopup = FloatPopup()
        viewHolder.setClickListenerAt(R.id.repeat_on_monthly) { v ->
            logMonthlyLunarEvent("_date")
            monthlyPopup.showPopup(activity, R.layout.popup_layout_rv, v) { viewPopup ->
                if (viewPopup != null) {
                    SkinViewHolder(viewPopup).setBackgroundShape(viewPopup, "shape_rect_solid:dialog_corners:8")

                    val recyclerView = viewPopup.requireViewById<RecyclerView>(R.id.popup_rv)
                    recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    val adapter = PopupItemAdapter(R.layout.popup_item_repeat)
                    val list = arrayListOf<DisplayConfig>()
                    // In the Japanese locale both the plain and the alternate calendar day are
                    // offered; otherwise only the plain day.
                    if (AlternateCalendarFormatter.isJapaneseLocale()) {
                        val plainDay = formatDayLabel(activity, repeatInfo.position)
                        val plainLabel = AlternateCalendarFormatter.appendCalendarName(viewHolder.context, plainDay, 0)
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = plainLabel
                            )
                        )
                        val alternateDay = AlternateCalendarFormatter.formatDateInfoDay(repeatInfo)
                        val alternateLabel = AlternateCalendarFormatter.appendCalendarName(viewHolder.context, alternateDay, AlternateCalendarFormatter.getCalendarType())
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = alternateLabel,
                                isHighlighted = true,
                                margin = AlternateCalendarFormatter.getCalendarType()
                            )
                        )
                    } else {
                        val dayLabel = formatDayLabel(activity, repeatInfo.position)
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = dayLabel
                            )
                        )
                    }
                    val weekdayLabel = formatDayOfWeekLabel(activity, repeatInfo)
                    list.add(DisplayConfig(index = 3, label = weekdayLabel))

                    if (repeatInfo.current) {
                        val lastMonth = formatLastDayLabel(activity, repeatInfo)
                        list.add(
                            DisplayConfig(
                                index = -1,
                                label = lastMonth
                            )
                        )
                    }
                    if (repeatInfo.selected) {
                        list.add(DisplayConfig(-2, R.string.month_last_day))
                    }
                    adapter.items = list
                    adapter.setItemClickListener { clicked, _ ->
                        val item = clicked as DisplayConfig
                        if (item.isHighlighted && !BillingManager.isProUser) {
                            activity.startVipPage("lunar") {
                                if (BillingManager.isProUser) {
                                    onMonthlyOptionSelected(activity, item, repeatInfo)
                                }
                            }
                        } else {
                            onMonthlyOptionSelected(activity, item, repeatInfo)
                        }
                    }
                    recyclerView.adapter = adapter
                }
            }
        }
        viewHolder.setClickListenerForIds(createEndTypeClickListener(activity),
            R.id.dialog_repeat_end_type_day, R.id.dialog_repeat_end_type_week,
            R.id.dialog_repeat_end_type_month, R.id.dialog_repeat_end_type_year)
        yearlyPopup = FloatPopup()
        viewHolder.setClickListenerAt(R.id.repeat_on_yearly) { v ->
            logYearlyLunarEvent("_date")
            yearlyPopup.showPopup(activity, R.layout.popup_layout_rv, v) { viewPopup ->
                if (viewPopup != null) {
                    SkinViewHolder(viewPopup).setBackgroundShape(viewPopup, "shape_rect_solid:dialog_corners:8")

                    val recyclerView = viewPopup.requireViewById<RecyclerView>(R.id.popup_rv)
                    recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    val adapter = PopupItemAdapter(R.layout.popup_item_repeat)
                    val list = arrayListOf<DisplayConfig>()
                    if (AlternateCalendarFormatter.isJapaneseLocale()) {
                        val plainDate = CalendarDates.formatDateWithPattern(repeatInfo.timeMillis, DATE_FORMAT)
                        val plainLabel = AlternateCalendarFormatter.appendCalendarName(viewHolder.context, plainDate, 0)
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = plainLabel
                            )
                        )

                        val alternateDate = AlternateCalendarFormatter.formatDateInfoFull(repeatInfo)
                        val alternateLabel = AlternateCalendarFormatter.appendCalendarName(viewHolder.context, alternateDate, AlternateCalendarFormatter.getCalendarType())
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = alternateLabel,
                                isHighlighted = true,
                                margin = AlternateCalendarFormatter.getCalendarType()
                            )
                        )
                    } else {
                        val dateLabel = CalendarDates.formatDateWithPattern(repeatInfo.timeMillis, DATE_FORMAT)
                        list.add(
                            DisplayConfig(
                                index = 2,
                                label = dateLabel
                            )
                        )
                    }
                    adapter.items = list
                    adapter.setItemClickListener { clicked, _ ->
                        val item = clicked as DisplayConfig
                        if (item.isHighlighted && !BillingManager.isProUser) {
                            activity.startVipPage("lunar") {
                                if (BillingManager.isProUser) {
                                    onYearlyOptionSelected(activity, item, repeatInfo)
                                }
                            }
                        } else {
                            onYearlyOptionSelected(activity, item, repeatInfo)
                        }
                    }
                    recyclerView.adapter = adapter
                }
            }
        }

        viewHolder.setClickListenerForIds({ v ->
            v as TextView
            when (v.id) {
                R.id.repeat_every_daily -> {
                    onRepeatEveryClick(true, activity, v, 1)
                }

                R.id.repeat_every_weekly -> {
                    onRepeatEveryClick(true, activity, v, 2)
                }

                R.id.repeat_every_monthly -> {
                    onRepeatEveryClick(true, activity, v, 3)
                }

                R.id.repeat_every_yearly -> {
                    onRepeatEveryClick(true, activity, v, 4)
                }
            }
        }, R.id.repeat_every_daily, R.id.repeat_every_weekly, R.id.repeat_every_monthly, R.id.repeat_every_yearly)

        viewHolder.setClickListenerAt(R.id.repeat_daily) {
            if (source == RepeatFrom.EVENT) {
                DataReportUtils.logEvent("event_repeat_daily")
            }
            repeatData.repeatType = 1
            repeatData.dayIndex = repeatInfo.position
            applyDefaultEndDate()
            updateEndTypeText(viewHolder.context, repeatData)
            updateRepeatUi(repeatData)
        }

        viewHolder.setClickListenerAt(R.id.repeat_weekly) {
            if (source == RepeatFrom.EVENT) {
                DataReportUtils.logEvent("event_repeat_weekly")
            }
            repeatData.repeatType = 2
            repeatData.dayIndex = repeatInfo.position
            applyDefaultEndDate()
            updateEndTypeText(viewHolder.context, repeatData)
            updateRepeatUi(repeatData)
        }

        viewHolder.setClickListenerAt(R.id.repeat_monthly) {
            if (source == RepeatFrom.EVENT) {
                DataReportUtils.logEvent("event_repeat_monthly")
            }
            logMonthlyLunarEvent("")
            repeatData.repeatType = 3
            repeatData.dayIndex = repeatInfo.position
            if (repeatData.repeatMonthType <= 0) {
                repeatData.repeatMonthType = 2
            }
            updateRepeatDescription(this.viewHolder!!.context, repeatData)
            applyDefaultEndDate()
            updateEndTypeText(viewHolder.context, repeatData)
            updateRepeatUi(repeatData)
        }

        viewHolder.setClickListenerAt(R.id.repeat_yearly) {
            if (source == RepeatFrom.EVENT) {
                DataReportUtils.logEvent("event_repeat_yearly")
            }
            logYearlyLunarEvent("")
            repeatData.repeatType = 4
            repeatData.yearMonth = CalendarDates.getMonth(repeatInfo.timeMillis) + 1
            repeatData.yearMonthDayIndex = repeatInfo.position
            if (repeatData.repeatYearType <= 0) {
                repeatData.repeatYearType = 2
            }
            updateRepeatDescription(this.viewHolder!!.context, repeatData)
            applyDefaultEndDate()
            updateEndTypeText(viewHolder.context, repeatData)
            updateRepeatUi(repeatData)
        }

        viewHolder.setClickListenerAt(R.id.work_shift_work_days_minus) {
            DataReportUtils.logEvent("event_repeat_shift_workd_minus")
            adjustWorkShift(workDaysDelta = -1)
        }
        viewHolder.setClickListenerAt(R.id.work_shift_work_days_plus) {
            DataReportUtils.logEvent("event_repeat_shift_workd_plus")
            adjustWorkShift(workDaysDelta = 1)
        }
        viewHolder.setClickListenerAt(R.id.work_shift_days_off_minus) {
            DataReportUtils.logEvent("event_repeat_shift_offd_minus")
            adjustWorkShift(offDaysDelta = -1)
        }
        viewHolder.setClickListenerAt(R.id.work_shift_days_off_plus) {
            DataReportUtils.logEvent("event_repeat_shift_offd_plus")
            adjustWorkShift(offDaysDelta = 1)
        }
        viewHolder.setClickListenerAt(R.id.work_shift_first_day_row) {
            DataReportUtils.logEvent("event_repeat_shift_1stworkd")
            showWorkShiftStartPicker(activity)
        }
        viewHolder.setClickListenerAt(R.id.work_shift_repeat_end_row) {
            DataReportUtils.logEvent("event_repeat_shift_repeatend")
            createEndTypeClickListener(activity).onClick(it)
        }
        this.viewHolder = viewHolder

        val defaultWeekList = repeatData.repeatWeeklyString
        // Without saved weekdays, the weekday of the selected date is preselected.
        val defaultWeekData = if (TextUtils.isEmpty(defaultWeekList)) {
            val reminderData = ArrayList<String>()
            reminderData.clear()
            reminderData.add(repeatInfo.week.number.toString())
            reminderData
        } else {
            defaultWeekList!!.split(",").toMutableList()
        }

        val rvweekly = view.requireViewById<RecyclerView>(R.id.repeat_on_weekly_rv)
        rvweekly.layoutManager = GridLayoutManager(activity, 7)
        val dayList = arrayListOf<TextBoundsUtil>()
        // The grid shows Sunday first. Week values run 1 for Monday through 7 for Sunday, matched
        // against the comma list.
        dayList.add(TextBoundsUtil(1, 7, defaultWeekData.contains("7")))
        dayList.add(TextBoundsUtil(2, 1, defaultWeekData.contains("1")))
        dayList.add(TextBoundsUtil(3, 2, defaultWeekData.contains("2")))
        dayList.add(TextBoundsUtil(4, 3, defaultWeekData.contains("3")))
        dayList.add(TextBoundsUtil(5, 4, defaultWeekData.contains("4")))
        dayList.add(TextBoundsUtil(6, 5, defaultWeekData.contains("5")))
        dayList.add(TextBoundsUtil(7, 6, defaultWeekData.contains("6")))
        weekdayAdapter = WeekCheckAdapter()
        weekdayAdapter!!.setItemClickListener { _, _ ->
        }
        weekdayAdapter!!.replaceData(dayList)
        rvweekly.adapter = weekdayAdapter

        repeatDialog = DialogUtils.builder(activity)
            .setView(view)
            .setNegativeButton(R.string.general_cancel)
            .setPositiveButton(R.string.general_done)
            .setListener(listener)
            .create()
        repeatDialog?.apply {
            window?.setWindowAnimations(R.style.NullAnimationDialog)
            logRepeatShow()
        }

        refreshModeUi(activity)
        updateRepeatDescription(activity, repeatData)
        updateEndTypeText(activity, repeatData)
    }

    private fun showModePopup(activity: Activity, view: View, imageView: ImageView) {
        modePopup.showPopup(activity, R.layout.popup_layout_rv, view) { viewPopup ->
            run {
                if (viewPopup != null) {
                    SkinViewHolder(viewPopup).setBackgroundShape(viewPopup, "shape_rect_solid:dialog_corners:8")

                    val recyclerView = viewPopup.requireViewById<RecyclerView>(R.id.popup_rv)
                    recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    val adapter = PopupItemAdapter()
                    val list = arrayListOf<DisplayConfig>()
                    list.add(DisplayConfig(MODE_REPEAT, R.string.dialog_repeat_title))
                    list.add(DisplayConfig(MODE_SHIFT, R.string.work_shift_title))
                    adapter.items = list
                    adapter.selectedPosition = if (repeatMode == MODE_SHIFT) 1 else 0
                    adapter.setItemClickListener { item, _ ->
                        modePopup.dismiss()
                        // Fresh means repeat was off when the mode was picked, in which case the
                        // new mode starts with repeat turned on.
                        val freshMode = !repeatData.isValid
                        onModeSelected(activity, (item as DisplayConfig).index, freshMode)
                    }
                    recyclerView.adapter = adapter
                }
            }
        }
        modePopup.popupWindow.setOnDismissListener {
            imageView.rotation = 0f
        }
    }

    private fun logRepeatShow() {
        if (source == RepeatFrom.EVENT) {
            DataReportUtils.logEvent("event_repeat_show")
            when (AlternateCalendarFormatter.getCalendarType()) {
                1 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_jt")
                }

                6 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_kr")
                }

                11 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_ft")
                }
            }
        }
    }


    private fun onModeSelected(activity: Activity, mode: Int, freshShow: Boolean) {
        if (mode == MODE_SHIFT) {
            DataReportUtils.logEvent("event_repeat_modepop_click_shift")
        } else {
            DataReportUtils.logEvent("event_repeat_modepop_click_repeat")
        }
        if (repeatMode == mode) {
            return
        }
        val repeatOn = repeatData.isValid
        // Store the outgoing mode's data before repeatMode changes, since saveRepeatData picks its
        // target by mode.
        saveRepeatData()   // save outgoing mode before switching
        repeatMode = mode
        // Loads the incoming mode's own stored data; the two modes never share state except
        // through these copies.
        applyRepeatData()  // load new mode data into repeatData
        // Turn repeating on in the new mode when it was on before or the repeat data was empty.
        if (freshShow || repeatOn) {
            if (repeatMode == MODE_SHIFT) {
                switchToWorkShift()
            } else {
                if (!repeatData.isValid) {
                    // Restores the last used type, with 0 and -1 (no repeat) mapped to daily.
                    repeatData.repeatType = if (lastRepeatType == -1 ||
                        lastRepeatType == 0
                    ) {
                        1
                    } else {
                        lastRepeatType
                    }
                    repeatData.isWorkShift = false
                    repeatData.onlyWorkDay = false
                    repeatData.intervalCount = getIntervalForType(repeatData.repeatType)
                }
            }
        }

        refreshModeUi(activity)
        updateRepeatDescription(activity, repeatData)
        updateEndTypeText(activity, repeatData)
    }


    private fun onMonthlyOptionSelected(
        activity: Activity,
        item: DisplayConfig,
        monthInfo: WeekSelection,
    ) {
        repeatData.repeatMonthType = item.index
        // Index 2 repeats on a day of the month, 3 on a weekday in a given week.
        if (item.index == 2) {
            repeatData.dayIndex = monthInfo.position
            repeatData.alternateCalendarType = item.margin
        } else if (item.index == 3) {
            repeatData.dayIndex = monthInfo.position
            repeatData.weekInMonth = monthInfo.key
        } else if (item.index == -1) {
            repeatData.repeatMonthType = 3
            repeatData.weekInMonth = monthInfo.noneKey
        } else if (item.index == -2) {
            repeatData.repeatMonthType = 2
            repeatData.dayIndex = -1
        }
        monthlyPopup.dismiss()
        updateRepeatDescription(activity, repeatData)
        if (item.margin > 0) {
            logMonthlyLunarEvent("_date_lun")
        }
    }

    private fun onYearlyOptionSelected(
        activity: Activity,
        item: DisplayConfig,
        monthInfo: WeekSelection,
    ) {
        repeatData.repeatYearType = item.index
        if (item.index == 2) {
            repeatData.yearMonth = CalendarDates.getMonth(monthInfo.timeMillis) + 1
            repeatData.yearMonthDayIndex = monthInfo.position
            repeatData.alternateCalendarType = item.margin
        }
        yearlyPopup.dismiss()
        updateRepeatDescription(activity, repeatData)
        if (item.margin > 0) {
            logYearlyLunarEvent("_date_lun")
        }
    }

    private fun logMonthlyLunarEvent(content: String) {
        if (source == RepeatFrom.EVENT) {
            when (AlternateCalendarFormatter.getCalendarType()) {
                1 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_jt_mo$content")
                }

                6 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_kr_mo$content")
                }

                11 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_ft_mo$content")
                }
            }
        }
    }

    private fun logYearlyLunarEvent(content: String) {
        if (source == RepeatFrom.EVENT) {
            when (AlternateCalendarFormatter.getCalendarType()) {
                1 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_jt_yr$content")
                }

                6 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_kr_yr$content")
                }

                11 -> {
                    DataReportUtils.logEvent("event_repeat_show_wlunar_ft_yr$content")
                }
            }
        }
    }

    private fun applyDefaultEndDate() {
        // A default end date is only set when the caller allowed it and a start time exists;
        // yearly repeats never end by default.
        if (!repeatEndEnabled || startTime <= 0) return
        repeatData.endType = 1
        when (repeatData.repeatType) {
            // Default ends: daily after 3 months, weekly after 12 weeks, monthly after 1 year.
            1 -> {
                CalendarPool.obtain().use { pooled ->
                    val calendar = pooled.calendar
                    calendar.timeInMillis = startTime
                    calendar.add(Calendar.MONTH, 3)
                    repeatData.endDate = calendar.timeInMillis
                }
            }

            2 -> {
                CalendarPool.obtain().use { pooled ->
                    val calendar = pooled.calendar
                    calendar.timeInMillis = startTime
                    calendar.add(Calendar.WEEK_OF_YEAR, 12)
                    repeatData.endDate = calendar.timeInMillis
                }
            }

            3 -> {
                CalendarPool.obtain().use { pooled ->
                    val calendar = pooled.calendar
                    calendar.timeInMillis = startTime
                    calendar.add(Calendar.YEAR, 1)
                    repeatData.endDate = calendar.timeInMillis
                }
            }

            4 -> {
                updateNeverEnd()
            }
        }
    }

    private fun updateNeverEnd() {
        repeatData.endType = 0
        repeatData.endCounts = -1
        repeatData.endDate = -1L
    }

    private fun createEndTypeClickListener(activity: Activity): View.OnClickListener {
        return View.OnClickListener { view -> showEndTypePopup(activity, view) }
    }

    private fun showEndTypePopup(activity: Activity, view: View) {
        val editHelper = (activity as? EventEditActivity)?.pickerHost?.dialogHelper
        // Wide layouts in the event editor show the list through the editor's own popup instead of
        // the shared FloatPopup.
        if (editHelper != null && EventEditComposeHost.isWideLayout(activity.resources.configuration)) {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_layout_rv, null)
            var popupWindow: PopupWindow? = null
            // The dismiss lambda reads popupWindow when called, after it has been assigned below.
            bindEndTypePopup(activity, contentView) { popupWindow?.dismiss() }
            popupWindow = editHelper.showPopup(view, contentView)
            return
        }
        endTypePopup.showPopup(activity, R.layout.popup_layout_rv, view) { popupView ->
            if (popupView != null) {
                bindEndTypePopup(activity, popupView) { endTypePopup.dismiss() }
            }
        }
    }

    private fun bindEndTypePopup(activity: Activity, view: View, dismiss: () -> Unit) {
        SkinViewHolder(view).setBackgroundShape(view, "shape_rect_solid:dialog_corners:8")
        val recyclerView = view.requireViewById<RecyclerView>(R.id.popup_rv)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val adapter = PopupItemAdapter(R.layout.popup_item_repeat)
        val list = arrayListOf<DisplayConfig>()
        list.add(DisplayConfig(0, R.string.general_endless))
        list.add(DisplayConfig(1, R.string.general_date))
        list.add(DisplayConfig(2, R.string.general_counts))
        adapter.items = list
        adapter.setItemClickListener { item, _ ->
            onEndTypeItemSelected(activity, item as DisplayConfig, dismiss)
        }
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun onEndTypeItemSelected(
        activity: Activity,
        item: DisplayConfig,
        dismiss: () -> Unit,
    ) {
        dismiss()
        if (item.index == 0) {
            updateNeverEnd()
            updateEndTypeText(activity, repeatData)
            refreshWorkShiftUi()
        } else if (item.index == 1) {
            showEndDatePicker(activity)
        } else if (item.index == 2) {
            showEndCountDialog(activity)
        }
    }

    fun showEndCountPopup(activity: Activity, anchorView: View) {
        val popup = FloatPopup()
        popup.showPopup(activity, R.layout.popup_layout_rv, anchorView) { view ->
            if (view != null) {
                SkinViewHolder(view).setBackgroundShape(view, "shape_rect_solid:dialog_corners:8")
                val recyclerView = view.requireViewById<RecyclerView>(R.id.popup_rv)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                val adapter = PopupItemAdapter(R.layout.popup_item_repeat)
                val list = arrayListOf<DisplayConfig>()
                for (count in 2 until 61) {
                    list.add(DisplayConfig(count = count))
                }
                adapter.items = list
                adapter.setItemClickListener { item, position ->
                    endCount = (item as DisplayConfig).count
                    updateEndCountText(activity)
                    adapter.selectedPosition = position
                    popup.dismiss()
                }
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
                // The list holds counts 2..60 at positions 0..58, so a count maps to position
                // count minus 2; counts outside that range select nothing.
                if (endCount - 2 >= 0 && endCount - 2 < list.size) {
                    recyclerView.scrollToPosition(endCount - 2)
                    adapter.selectedPosition = endCount - 2
                }
            }
        }
    }

    private fun showEndCountDialog(activity: Activity?) {
        val safeActivity = activity ?: return
        if (safeActivity.isFinishing || safeActivity.isDestroyed) return
        if (endCountDialog?.isShowing == true) return

        endCountDialog = DialogUtils.builder(safeActivity)
            .setLayoutId(R.layout.dialog_repeat_end_counts)
            .setNegativeButton(R.string.general_cancel)
            .setPositiveButton(R.string.general_done)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    baseViewHolder.setClickListenerAt(R.id.end_count_times_layout) {
                        val arrowView: View = baseViewHolder.findView(R.id.arrow_down)
                        showEndCountPopup(safeActivity, arrowView)
                    }
                    // One occurrence uses the singular string; other counts format the plural
                    // template.
                    if (endCount == 1) {
                        baseViewHolder.setTextResAt(R.id.end_count_times, R.string.end_count_time)
                    } else {
                        val countStr = safeActivity.getString(R.string.end_count_times)
                        baseViewHolder.setTextOrGoneAt(R.id.end_count_times, String.format(countStr!!, endCount))
                    }
                    updateEndCountText(safeActivity)
                }

                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        repeatData.endType = 2
                        repeatData.endCounts = endCount
                        repeatData.endDate = -1L
                        updateEndTypeText(safeActivity, repeatData)
                        refreshWorkShiftUi()
                    }
                }
            })
            .create()
        DialogUtils.showDialog(endCountDialog)
    }

    private fun updateEndCountText(activity: Activity) {
        val dialog = endCountDialog ?: return
        val view = dialog.findViewById<TextView>(R.id.end_count_times) ?: return
        if (endCount == 1) {
            view.setText(R.string.end_count_time)
            return
        }
        val countStr = activity.getString(R.string.end_count_times)
        view.text = String.format(countStr!!, endCount)
    }

    private fun showEndDatePicker(activity: Activity?) {
        val safeActivity = activity ?: return
        if (safeActivity.isFinishing || safeActivity.isDestroyed) return

        CalendarPool.obtain().use { pooled ->
            val calendar = pooled.calendar
            if (repeatData.isRepeatEndDate && repeatData.endDate > 0) {
                calendar.timeInMillis = repeatData.endDate
            } else {
                calendar.timeInMillis = startTime
                // Without a saved end date the picker opens at start plus 1 month, 1 year for
                // monthly or 10 years for yearly.
                when (repeatData.repeatType) {
                    3 -> calendar.add(Calendar.YEAR, 1)
                    4 -> calendar.add(Calendar.YEAR, 10)
                    else -> calendar.add(Calendar.MONTH, 1)
                }
            }
            val year = CalendarDates.getYear(calendar.timeInMillis)
            val month = CalendarDates.getMonth(calendar.timeInMillis)
            val day = CalendarDates.getDayOfMonth(calendar.timeInMillis)

            datePicker.showForDate(
                safeActivity, year, month, day,
                endTime, object : CopyDateDialogHelper.CopyCallback {
                    override fun onDateCopied(year: Int, month: Int, dayOfMonth: Int) {
                        CalendarPool.obtain().use { pooledEnd ->
                            val endCalendar = pooledEnd.calendar
                            // Only the date fields come from the picker; the month is zero-based
                            // as for Calendar.set.
                            endCalendar.set(year, month, dayOfMonth, 23, 59, 59)
                            repeatData.endType = 1
                            repeatData.endCounts = -1
                            // Drops any millisecond part and forces 999, so the end date covers
                            // the whole chosen day up to 23:59:59.999.
                            repeatData.endDate = endCalendar.timeInMillis / 1000 * 1_000 + 999
                            updateEndTypeText(safeActivity, repeatData)
                            refreshWorkShiftUi()
                        }
                    }
                }
            )
            DialogUtils.showDialog(datePicker.dialog)
        }
    }

    private fun showWorkShiftStartPicker(activity: Activity?) {
        val safeActivity = activity ?: return
        if (safeActivity.isFinishing || safeActivity.isDestroyed) return

        val date = CalendarPool.obtain().use { pooled ->
            val calendar = pooled.calendar
            calendar.timeInMillis = workShiftStart
            Triple(
                CalendarDates.getYear(calendar.timeInMillis),
                CalendarDates.getMonth(calendar.timeInMillis),
                CalendarDates.getDayOfMonth(calendar.timeInMillis)
            )
        }

        val picker = CopyDateDialogHelper()
        picker.showForDate(
            safeActivity, date.first, date.second, date.third,
            endTime, object : CopyDateDialogHelper.CopyCallback {
                override fun onDateCopied(year: Int, month: Int, dayOfMonth: Int) {
                    CalendarPool.obtain().use { pooled ->
                        val calendar = pooled.calendar
                        calendar.timeInMillis = workShiftStart.takeIf { it > 0 } ?: getStartTime()
                        with(CalendarDates) {
                            calendar.setDateFields(year, month, dayOfMonth)
                            if (isUseWeekStart()) {
                                calendar.setWeekStart(SharedPrefUtils.getFirstDayOfWeek())
                            }
                        }
                        workShiftStart = calendar.timeInMillis
                    }
                    refreshWorkShiftUi()
                }
            }
        )
        DialogUtils.showDialog(picker.dialog)
    }

    private fun updateEndTypeText(context: Context, repeat: EventRepeat) {

        val repeatId = when (repeat.repeatType) {
            1 -> R.id.dialog_repeat_end_type_day
            2 -> R.id.dialog_repeat_end_type_week
            3 -> R.id.dialog_repeat_end_type_month
            4 -> R.id.dialog_repeat_end_type_year
            else -> 0
        }
        if (repeatId == 0) return
        if (repeat.endType <= 0) {
            viewHolder!!.setTextResAt(repeatId, R.string.general_endless)
        } else {
            if (repeat.isRepeatEndDate) {
                viewHolder!!.setTextOrGoneAt(
                    repeatId,
                    CalendarDates.formatDateWithPattern(
                        repeat.endDate, DateFormatUtils.buildDatePattern(
                            true, true, true, false, true, false, false, "/"
                        )
                    )
                )
            } else if (repeat.isRepeatEndCount) {
                if(endCount == 1) {
                    viewHolder!!.setTextResAt(repeatId, R.string.end_count_time)
                } else {
                    val countStr = context.getString(R.string.end_count_times)
                    viewHolder!!.setTextOrGoneAt(repeatId, String.format(countStr!!, endCount))
                }
            }


        }
    }

    private fun getIntervalForType(type: Int): Int {
        // Types with no stored interval repeat every 1.
        return intervalByType[type] ?: 1
    }

    fun onRepeatEveryClick(show: Boolean, activity: Activity, view: TextView, type: Int) {
        if (show) {
            showRepeatEveryPopup(activity, view, type)
        }
    }

    private fun showRepeatEveryPopup(activity: Activity, view: TextView, type: Int) {
        if (activity.isFinishing || activity.isDestroyed) return
        val popup = popupByType.getOrPut(type) {
            FloatPopup()
        }
        popup.create(activity, R.layout.repeat_every_weekly_popup_layout)
            .setViewInitListener { contentView ->
                val repeatEveryRv = contentView.requireViewById<RecyclerView>(R.id.repeat_every_recyclerview)
                repeatEveryRv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                val repeatWeeklyAdapter = RepeatWeeklyAdapter(activity, type)
                repeatEveryRv.adapter = repeatWeeklyAdapter
                repeatWeeklyAdapter.setListener { result, position ->
                    popup.dismiss()
                    if (!TextUtils.isEmpty(result as String)) {
                        // Popup positions are zero-based, so position 0 stores an interval of 1.
                        intervalByType[type] = position + 1
                        setRepeatEveryText(type, result)
                        repeatWeeklyAdapter.setSelected(position)
                        repeatWeeklyAdapter.notifyDataSetChanged()
                    }
                }
                // The stored interval is mapped back to a zero-based position to mark the selected
                // row.
                repeatWeeklyAdapter.setSelected(getIntervalForType(type) - 1)
                repeatWeeklyAdapter.notifyDataSetChanged()
            }
            .setGravity(Gravity.END)
            .setOffsetX(-100000)
            .setOffsetY(-DensityUtils.dpToPx(16))
            .setAnchorView(view)
            .show()
    }

    private fun idForRepeatType(type: Int): Int = when (type) {
        1 -> R.id.repeat_every_daily
        2 -> R.id.repeat_every_weekly
        3 -> R.id.repeat_every_monthly
        4 -> R.id.repeat_every_yearly
        else -> 0
    }

    private fun setRepeatEveryText(type: Int, text: String) {
        viewHolder!!.setTextOrGoneAt(idForRepeatType(type), text)
    }


    private fun updateRepeatDescription(context: Context, repeat: EventRepeat) {
        if (repeat.repeatType == 3) {
            // Month type 3 shows the weekday rule; other types show the day of the month.
            val repeatMonth = if (repeat.repeatMonthType == 3) {
                repeat.weekInMonthInfo?.toDisplayText(context) ?: ""
            } else {
                if (AlternateCalendarFormatter.isJapaneseLocale()) {
                    val calendarType = repeat.alternateCalendarType
                    if (calendarType > 0) {
                        AlternateCalendarFormatter.appendCalendarName(context,
                            AlternateCalendarFormatter.formatDateInfoDay(dateInfo!!), calendarType)
                    } else {
                        AlternateCalendarFormatter.appendCalendarName(context,
                            formatDayLabel(context, repeat.dayIndex), 0)
                    }
                } else {
                    // A negative dayIndex counts from the end of the month and is shown as last n
                    // day.
                    if (repeat.dayIndex < 0) {
                        context.getString(R.string.last_n_day, -repeat.dayIndex)
                    } else {
                        formatDayLabel(context, repeat.dayIndex)
                    }
                }
            }
            viewHolder!!.setTextOrGoneAt(R.id.repeat_on_monthly, repeatMonth)
        } else if (repeat.repeatType == 4) {
            val repeatYear = if (AlternateCalendarFormatter.isJapaneseLocale()) {
                val calendarType = repeatData.alternateCalendarType
                if (calendarType > 0) {
                    AlternateCalendarFormatter.appendCalendarName(context,
                        AlternateCalendarFormatter.formatFullDate(
                            dateInfo!!.year, repeat.yearMonth - 1, repeat.yearMonthDayIndex, false,
                            true, true, false), calendarType
                    )
                } else {
                    AlternateCalendarFormatter.appendCalendarName(context,
                        CalendarDates.formatDateWithPattern(
                            CalendarDates.toTimeMillis(
                                dateInfo!!.year, repeat.yearMonth, repeat.yearMonthDayIndex), DATE_FORMAT), 0)
                }
            } else {
                CalendarDates.formatDateWithPattern(
                    CalendarDates.toTimeMillis(
                        dateInfo!!.year, repeat.yearMonth, repeat.yearMonthDayIndex), DATE_FORMAT)
            }
            viewHolder!!.setTextOrGoneAt(R.id.repeat_on_yearly, repeatYear)
        }
    }

    fun getRepeatData(): EventRepeat {
        return repeatData
    }

    fun getStartTime(): Long {
        return startTime
    }

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun setEndTime(time: Long) {
        endTime = time
    }

    fun isUseWeekStart(): Boolean {
        return useWeekStart
    }

    fun setUseWeekStart(enabled: Boolean) {
        useWeekStart = enabled
    }

    fun setRepeatEndEnabled(enabled: Boolean) {
        repeatEndEnabled = enabled
    }

    companion object {
        private const val MODE_REPEAT = 0
        private const val MODE_SHIFT = 1

        val DATE_FORMAT = DateFormatUtils.buildDatePattern(
            false,
            true,
            true,
            false,
            true,
            true,
            false,
            " "
        )

        fun formatDayLabel(context: Context, day: Int): String {
            val number = String.format(Locale.getDefault(), "%d", day)
            var dayText = context.getString(R.string.general_day)
            try {
                // Capitalises the first letter of the day word; a missing or empty string is left
                // as it is.
                dayText = dayText!!.substring(0, 1).uppercase(Locale.ROOT) + dayText!!.substring(1)
            } catch (e: Exception) {
            }
            val language = ShareFeedbackUtils.getCurrentLocaleTag()
            if (language != null) {
                // Chinese places the number before the day sign instead of after the word.
                if (language.lowercase(Locale.ROOT).contains("zh")) {
                    return "$number \u65e5"
                }
            }
            return "$dayText $number"
        }

        fun formatLastDayLabel(context: Context?, dateInfo: WeekSelection?): String {
            return RepeatEngine.getWeekInMonthText(context!!, -1, dateInfo!!.week.number)
        }

        fun formatDayOfWeekLabel(context: Context, dateInfo: WeekSelection?): String {
            return RepeatEngine.getWeekInMonthText(context, dateInfo!!.rowIndex, dateInfo.week.number)
        }
    }

    fun refreshWorkShiftUi() {
        if (repeatMode == MODE_SHIFT) {
            val holder = viewHolder ?: return
            val valid = repeatData.isValid
            // The switch is only set when it differs, so its listener does not run again for an
            // unchanged state.
            if (valid != holder.isCheckedAt(R.id.dialog_repeat_switch)) {
                holder.setCheckedAt(R.id.dialog_repeat_switch, valid)
            }
            holder.setTextResAt(R.id.dialog_repeat_title, R.string.work_shift_title)
            holder.setVisibleAt(R.id.repeat_period_layout, false)
            holder.setVisibleAt(R.id.repeat_content_daily, false)
            holder.setVisibleAt(R.id.repeat_content_weekly, false)
            holder.setVisibleAt(R.id.repeat_content_monthly, false)
            holder.setVisibleAt(R.id.repeat_content_yearly, false)
            holder.setVisibleAt(R.id.repeat_vip_lock, false)
            holder.setVisibleAt(R.id.repeat_content_work_shift, valid)
            holder.setVisibleAt(R.id.repeat_content_work_shift_empty, !valid)
            if (valid) {
                val context = holder.context
                holder.setTextOrGoneAt(R.id.work_shift_work_days_value, formatDayCount(context, workDays))
                holder.setTextOrGoneAt(R.id.work_shift_days_off_value, formatDayCount(context, offDays))
                holder.setTextOrGoneAt(R.id.work_shift_first_day_value, formatShiftDate(workShiftStart))
                setIconEnabled(R.id.work_shift_work_days_minus, workDays > 1, context)
                setIconEnabled(R.id.work_shift_work_days_plus, workDays < 10, context)
                setIconEnabled(R.id.work_shift_days_off_minus, offDays > 1, context)
                setIconEnabled(R.id.work_shift_days_off_plus, offDays < 10, context)
                updateWorkShiftEndText(context)
                updateWorkShiftPattern(context)
            }
        }
    }

    fun adjustWorkShift(workDaysDelta: Int = 0, offDaysDelta: Int = 0) {
        // Both counts stay in 1..10, the same limits the plus and minus icons are enabled by.
        workDays = (workDays + workDaysDelta).coerceIn(1, 10)
        offDays = (offDays + offDaysDelta).coerceIn(1, 10)
        switchToWorkShift()
        refreshWorkShiftUi()
    }


    /** Writes the dialog's repeat settings into eventRepeat. Returns the shift pattern when in shift mode. */
    fun buildRepeatResult(eventRepeat: EventRepeat): RepeatShiftResult? {
        // Must run first so the visible repeatData is stored into the field for the current mode
        // before it is copied out.
        saveRepeatData()
        return if (repeatMode == MODE_SHIFT) {
            eventRepeat.copyData(shiftRepeat)
            if (!eventRepeat.isValid) {
                eventRepeat.isWorkShift = false
                null
            } else {
                eventRepeat.repeatType = 1
                // A work shift is stored as a daily repeat whose interval is the full cycle.
                // Example: 3 work days and 2 off days give an interval of 5.
                eventRepeat.intervalCount = workDays + offDays
                eventRepeat.isWorkShift = true
                // Month and year rules do not apply to a daily shift repeat, so they are cleared
                // before returning.
                eventRepeat.clearMonthOnData()
                eventRepeat.clearYearOnData()
                RepeatShiftResult(workShiftStart, workDays, offDays)
            }
        } else {
            eventRepeat.copyData(normalRepeat)
            eventRepeat.isWorkShift = false
            eventRepeat.intervalCount = getIntervalForType(eventRepeat.repeatType)
            if (eventRepeat.repeatType == 2) {
                weekdayAdapter?.let { adapter ->
                    val data = adapter.copyData()
                    val builder = StringBuilder()
                    data.forEachIndexed { index, bean ->
                        if (bean.isChecked) {
                            // A comma goes before every checked weekday except the first one
                            // written.
                            builder.append(if (builder.isEmpty()) "" else ",")
                            builder.append(bean.weekValue)
                        }
                    }
                    // When no weekday is checked, the weekday of the selected date is used so a
                    // weekly repeat never has an empty day list.
                    if (builder.isBlank()) {
                        dateInfo?.let { builder.append(it.week.number) }
                    }
                    eventRepeat.repeatWeeklyString = builder.toString()
                }
            }
            // Month data is kept only for monthly repeats and year data only for yearly repeats.
            if (eventRepeat.repeatType != 3) {
                eventRepeat.clearMonthOnData()
            }
            if (eventRepeat.repeatType != 4) {
                eventRepeat.clearYearOnData()
            }
            null
        }
    }

    /** Called once on dialog show — bootstraps mode-specific state. */
    fun resetState(repeat: EventRepeat?, isWorkShift: Boolean) {
        intervalByType.clear()
        normalRepeat.clearData()
        shiftRepeat.clearData()
        repeatData.clearData()

        lastMonthCalendarType = -1
        lastYearCalendarType = -1

        // With week start enabled the shift start keeps only the date part of the start time.
        workShiftStart = if (useWeekStart) {
            CalendarDates.withTime(startTime, 0, 0, 0, 0)
        } else {
            startTime
        }
        // The default work days follow the event's day span; single-day events fall back to 2.
        workDays = computeWorkDays()
        offDays = 2
        lastRepeatType = 0
        endCount = 5
        // Only EVENT source can open directly in work-shift mode.
        if (source == RepeatFrom.EVENT && repeat != null && repeat.isWorkShift && repeat.isValid) {
            shiftRepeat.copyData(repeat)
            val computedDays = computeDayRange()
            // The off days are derived from the stored interval minus the event's day span, and
            // both parts are clamped to 1..10. Example: interval 5 and a 2-day event give 3 off
            // days.
            val derivedOff = repeat.intervalCount - computedDays
            workDays = computedDays.coerceIn(1, 10)
            offDays = derivedOff.coerceIn(1, 10)
            repeatMode = MODE_SHIFT
        } else {
            if (repeat != null) {
                normalRepeat.copyData(repeat)
                lastRepeatType = repeat.repeatType
                intervalByType[repeat.repeatType] = repeat.intervalCount
            }
            resetShiftData()
            // The caller's flag can force shift mode for events even when the stored repeat is not
            // a shift.
            repeatMode = if (isWorkShift && source == RepeatFrom.EVENT) MODE_SHIFT else MODE_REPEAT
        }
        // Repeats the forced shift check after both branches, so the flag wins even when a stored
        // shift repeat was loaded.
        if (isWorkShift && source == RepeatFrom.EVENT) {
            repeatMode = MODE_SHIFT
        }
        // repeatData is filled last, from whichever mode the steps above chose.
        applyRepeatData()
    }

    private fun createCircleBackground(context: Context, isWork: Boolean): GradientDrawable {
        val baseColor = if (isWork) {
            SkinHelper.getPrimaryColorFromContext(context, 12)
        } else {
            SkinHelper.getColorAttrOrDefault(
                context,
                "text-6",
                SkinHelper.getTextColorShade(context, 6)
            )
        }
        return GradientDrawable().apply {
            cornerRadius = DensityUtils.dpToPx(3).toFloat()
            setColor(baseColor!!)
        }
    }

    private fun formatDayCount(context: Context, count: Int): String {
        // The plural unit is chosen for every count but 1, then lower-cased for the current
        // locale.
        val unit = context.getString(if (count == 1) R.string.general_day else R.string.general_days)
        return "$count " + unit.lowercase(Locale.getDefault())
    }

    private fun formatShiftDate(time: Long): String {
        return CalendarDates.formatDateWithPattern(
            time, DateFormatUtils.buildDatePattern(true, true, true, false, true, false, false, "/")
        )
    }

    private fun updateWorkShiftEndText(context: Context) {
        val text = if (repeatData.endType <= 0) {
            context.getString(R.string.general_endless)
        } else if (repeatData.isRepeatEndDate) {
            CalendarDates.formatDateWithPattern(
                repeatData.endDate, DateFormatUtils.buildDatePattern(true, true, true, false, true, false, false, "/")
            )
        } else if (repeatData.isRepeatEndCount) {
            if (endCount == 1) {
                context.getString(R.string.end_count_time)
            } else {
                context.getString(R.string.end_count_times, endCount)
            }
        } else {
            context.getString(R.string.general_endless)
        }
        viewHolder?.setTextOrGoneAt(R.id.work_shift_repeat_end_value, text)
    }

    fun updateWorkShiftPattern(context: Context) {
        val root = viewHolder?.findView(R.id.work_shift_pattern_grid) as GridLayout? ?: return
        root.removeAllViews()
        root.useDefaultMargins = false
        val padding = DensityUtils.dpToPx(1)
        val divider = SkinHelper.getColorAttrOrDefault(
            context, "text-5", SkinHelper.getTextColorShade(context, 5)
        )
        val primary = SkinHelper.getPrimaryColor100FromContext(context)
        val dayOffColor = SkinHelper.getTextColorShade(context, 70)
        root.setPadding(padding, padding, padding, padding)
        root.foreground = GridDividerDrawable(divider, root, padding)

        // Anything outside Sunday..Saturday falls back to Sunday, so the rotation below always
        // yields valid indexes into shortWeekdays.
        val firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek().takeIf { it in Calendar.SUNDAY..Calendar.SATURDAY }
            ?: Calendar.SUNDAY
        val dayOfWeekRow = DateFormatSymbols.getInstance().shortWeekdays
        // Rotates Sunday-based weekday constants so the first column is the configured first day.
        // Example: first day Monday (2) gives 2,3,4,5,6,7,1.
        val weekdayOrder = IntArray(7) { index ->
            ((firstDayOfWeek - Calendar.SUNDAY + index) % 7) + Calendar.SUNDAY
        }
        val displayWeek = weekdayOrder.map { dayOfWeekRow[it] }
        displayWeek.forEach { label ->
            root.addView(TextView(context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = 0
                    height = DensityUtils.dpToPx(20)
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                }
                gravity = Gravity.CENTER
                setTextColor(SkinHelper.getTextColorShade(context, 38))
                textSize = 9f
                val typeface = ResourcesCompat.getFont(context, R.font.roboto_regular) ?: Typeface.DEFAULT
                setTypeface(typeface)
                text = label
            })
        }

        val currentDateCode = CalendarDates.getCalendarValues(workShiftStart).getCalendarInt()
        // Days between the first day of the displayed week and the shift start
        val daysFromWeekStart = CalendarPool.obtain().use { pooled ->
            val calendar = pooled.calendar
            calendar.timeInMillis = workShiftStart
            (calendar[Calendar.DAY_OF_WEEK] - firstDayOfWeek + 7) % 7
        }
        // Date codes are read as yyyyMMdd; the month is passed zero-based, hence the minus one.
        // The grid starts on the first weekday of the week holding the shift start.
        val startDayCode = CalendarMonthUtils.addDaysToDateCode(currentDateCode / 10000, (currentDateCode / 100) % 100 - 1, currentDateCode % 100, -daysFromWeekStart)
        val hasEndDate = repeatData.isRepeatEndDate && repeatData.endDate > 0L
        val endCode = if (hasEndDate) {
            CalendarDates.getCalendarValues(repeatData.endDate).getCalendarInt()
        } else null
        val hasEndCount = repeatData.isRepeatEndCount && repeatData.endCounts > 0
        val endCountValue = if (hasEndCount) repeatData.endCounts else null

        // Two weeks of seven columns under the weekday header row.
        repeat(14) { dayIndex ->
            val dayCode = CalendarMonthUtils.addDaysToDateCode(startDayCode / 10000, (startDayCode / 100) % 100 - 1, startDayCode % 100, dayIndex)
            val cycleLength = workDays + offDays
            // Cycle index 0 is the shift start itself; grid cells before it in the same week get
            // negative indexes.
            val cycleIndex = dayIndex - daysFromWeekStart
            // Double modulo keeps the position in 0 until cycleLength even when cycleIndex is
            // negative, which it is for days before the shift start in the first row. Example:
            // work 2, off 2, cycleIndex -1 gives ((-1 % 4) + 4) % 4 = 3, an off day.
            val cyclePosition = ((cycleIndex % cycleLength) + cycleLength) % cycleLength
            // Only days on or after the shift start and within the chosen end are drawn with a
            // work or off marker.
            val isValid = dayCode >= currentDateCode && isDateWithinEnd(
                dayCode = dayCode,
                index = cycleIndex,
                cycleLength = cycleLength,
                endCode = endCode,
                endCounts = endCountValue
            )
            val isWorkDay = isValid && cyclePosition < workDays
            root.addView(FrameLayout(context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = 0
                    height = DensityUtils.dpToPx(37)
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                }
                addView(TextView(context).apply {
                    gravity = Gravity.CENTER
                    setTextColor(dayOffColor)
                    textSize = 10f
                    text = (dayCode % 100).toString()
                }, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(12),
                    Gravity.TOP
                ).apply { topMargin = DensityUtils.dpToPx(2) })
                if (isValid) {
                    addView(LinearLayout(context).apply {
                        gravity = Gravity.CENTER
                        background = createCircleBackground(context, isWorkDay)
                        addView(ImageView(context).apply {
                            setImageResource(if (isWorkDay) R.drawable.ic_shift_work else R.drawable.ic_shift_off)
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageTintList = ColorStateList.valueOf((if (isWorkDay) primary else dayOffColor)!!)
                        }, LinearLayout.LayoutParams(
                            DensityUtils.dpToPx(14),
                            DensityUtils.dpToPx(14)
                        ))
                    }, FrameLayout.LayoutParams(
                        DensityUtils.dpToPx(30),
                        DensityUtils.dpToPx(15),
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    ).apply { bottomMargin = DensityUtils.dpToPx(3) })
                }
            })
        }
    }

    private fun isDateWithinEnd(
        dayCode: Int,
        index: Int,
        cycleLength: Int,
        endCode: Int?,
        endCounts: Int?
    ): Boolean = when {
        // An end date wins over a count when both are set.
        endCode != null -> dayCode <= endCode
        // Counted ends are counted in whole cycles, not single days: with a cycle of 4 and 3
        // counts, indexes 0..11 pass.
        endCounts != null -> (index / cycleLength) < endCounts
        else -> true
    }

    private fun computeWorkDays(): Int {
        val days = computeDayRange()
        if (days > 1) {
            return days.coerceIn(1, 10)
        }
        return 2
    }

    private fun computeDayRange(): Int {
        val start = CalendarDates.getCalendarValues(startTime)
        val end = CalendarDates.getCalendarValues(endTime)
        return when {
            start.isDateEquals(end) -> 1
            else -> end.getDaysInDates(start, false) + if (start.isZeroTime() && end.isZeroTime()) 0 else 1
        }.coerceAtLeast(1)
    }

    private fun resetShiftData() {
        shiftRepeat.repeatType = 0
        // The empty shift keeps the default cycle length so turning it on later starts from it.
        shiftRepeat.intervalCount = workDays + offDays
        shiftRepeat.endType = 0
        shiftRepeat.isWorkShift = false
    }

    /** Loads repeatData from the mode-specific stored state. */
    private fun applyRepeatData() {
        repeatData.clearData()
        val source = if (repeatMode == MODE_SHIFT) shiftRepeat else normalRepeat
        repeatData.copyData(source)
        fixYearRepeatDefaults(repeatData)
        if (repeatMode == MODE_REPEAT && repeatData.isValid) {
            intervalByType[repeatData.repeatType] = repeatData.intervalCount
        }
        // A count end with no positive count falls back to the default of 5.
        endCount = if (repeatData.isRepeatEndCount && repeatData.endCounts > 0)
            repeatData.endCounts else 5
    }

    /** Saves the current state back to mode-specific fields before mode switch or completion. */
    private fun saveRepeatData() {
        fixYearRepeatDefaults(repeatData)
        if (repeatMode == MODE_REPEAT && repeatData.isValid) {
            // The interval chosen in the popups is kept per type and copied in only when the data
            // is saved.
            repeatData.intervalCount = getIntervalForType(repeatData.repeatType)
        }
        // endCount is the working value; it is stored back only while the end type is a count.
        if (repeatData.isRepeatEndCount) {
            repeatData.endCounts = endCount
        }
        if (repeatMode == MODE_SHIFT) {
            applyWorkShiftInterval()
            shiftRepeat.copyData(repeatData)
        } else {
            normalRepeat.copyData(repeatData)
        }
    }

    private fun applyWorkShiftInterval() {
        // The shift interval is only applied when the type is daily, which switchToWorkShift
        // always sets first.
        if (repeatData.repeatType == 1) {
            repeatData.intervalCount = workDays + offDays
            repeatData.isWorkShift = true
        }
    }

    private fun fixYearRepeatDefaults(repeatData: EventRepeat) {
        if (repeatData.repeatType == 4) {
            val date = dateInfo ?: return
            if (repeatData.repeatYearType <= 0) {
                repeatData.repeatYearType = 2
            }
            // yearMonth is one-based, while CalendarDates.getMonth is taken as zero-based here,
            // hence the plus one.
            if (repeatData.yearMonth <= 0) {
                repeatData.yearMonth = CalendarDates.getMonth(date.timeMillis) + 1
            }
            // Yearly data with a day type but no day, or a weekday type but no week, is filled
            // from the selected date.
            if (repeatData.repeatYearType == 2 &&
                repeatData.yearMonthDayIndex == 0) {
                repeatData.yearMonthDayIndex = date.position
            } else if (repeatData.repeatYearType == 3 &&
                repeatData.yearWeekInMonth.isNullOrBlank()) {
                repeatData.yearWeekInMonth = date.key
            }
        }
    }

    /** Reflects current mode in the shared UI (title text, layout visibility). */
    private fun refreshModeUi(context: Context) {
        if (repeatMode == MODE_SHIFT) {
            refreshWorkShiftUi()
        } else {
            viewHolder?.setTextResAt(R.id.dialog_repeat_title, R.string.dialog_repeat_title)
            viewHolder?.setVisibleAt(R.id.repeat_period_layout, true)
            viewHolder?.setVisibleAt(R.id.repeat_content_work_shift, false)
            viewHolder?.setVisibleAt(R.id.repeat_content_work_shift_empty, false)
            updateRepeatUi(repeatData)
            updateEndTypeText(context, repeatData)
        }
    }

    /**
     * A shift is a daily repeat without a weekday list or a work-day-only rule.
     */
    private fun switchToWorkShift() {
        repeatData.repeatType = 1
        repeatData.onlyWorkDay = false
        repeatData.repeatWeeklyString = ""
        repeatData.isWorkShift = true
        applyWorkShiftInterval()
    }

    private fun setIconEnabled(viewId: Int, isEnabled: Boolean, context: Context) {
        val icon = viewHolder?.findView(viewId) as ImageView? ?: return
        icon.isEnabled = isEnabled
        icon.imageTintList = ColorStateList.valueOf(
            SkinHelper.getTextColorShade(context, if (isEnabled) 60 else 38)
        )
    }

    /** Hides the VIP lock and resets the alpha of the repeat contents. */
    private fun updateVipLock() {
        val holder = viewHolder ?: return
        holder.setVisibleAt(R.id.repeat_vip_lock, false)
        holder.setAlphaAt(R.id.repeat_content_daily, 1.0f)
        holder.setAlphaAt(R.id.repeat_content_weekly, 1.0f)
        holder.setAlphaAt(R.id.repeat_content_monthly, 1.0f)
        holder.setAlphaAt(R.id.repeat_content_yearly, 1.0f)
    }

    /** Updates the repeat UI: shows/hides inner layouts and highlights the selected type button. */
    private fun updateRepeatUi(repeat: EventRepeat) {
        val type = repeat.repeatType
        val isRepeat = type != 0 && type != -1
        // Same guard as in shift mode: setting the switch runs switchListener, so it is changed
        // only when needed.
        if (isRepeat != viewHolder!!.isCheckedAt(R.id.dialog_repeat_switch)) {
            viewHolder!!.setCheckedAt(R.id.dialog_repeat_switch, isRepeat)
        }
        viewHolder!!.setVisibleAt(R.id.repeat_content_daily, type == 1)
        viewHolder!!.setVisibleAt(R.id.repeat_content_weekly, type == 2)
        viewHolder!!.setVisibleAt(R.id.repeat_content_monthly, type == 3)
        viewHolder!!.setVisibleAt(R.id.repeat_content_yearly, type == 4)
        viewHolder!!.setSelectedAt(R.id.repeat_daily, type == 1)
        viewHolder!!.setSelectedAt(R.id.repeat_weekly, type == 2)
        viewHolder!!.setSelectedAt(R.id.repeat_monthly, type == 3)
        viewHolder!!.setSelectedAt(R.id.repeat_yearly, type == 4)
        val interval = getIntervalForType(type)
        val context = viewHolder!!.context
        when (type) {
            1 -> {
                // Intervals of 1 or less use the singular unit.
                val text = "$interval " +
                    context.getString(if (interval <= 1) R.string.general_day else R.string.general_days)
                viewHolder!!.setTextOrGoneAt(R.id.repeat_every_daily, text)
            }
            2 -> {
                val text = "$interval " +
                    context.getString(if (interval <= 1) R.string.general_week else R.string.general_weeks)
                viewHolder!!.setTextOrGoneAt(R.id.repeat_every_weekly, text)
            }
            3 -> {
                val text = "$interval " +
                    context.getString(if (interval <= 1) R.string.general_month else R.string.general_months)
                viewHolder!!.setTextOrGoneAt(R.id.repeat_every_monthly, text)
            }
            4 -> {
                val text = "$interval " +
                    context.getString(if (interval <= 1) R.string.general_year else R.string.general_years)
                viewHolder!!.setTextOrGoneAt(R.id.repeat_every_yearly, text)
            }
        }
        updateVipLock()
    }


}
