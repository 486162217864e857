package com.ralrazo.aurora.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.datepicker.entity.TimeEntity
import com.ralrazo.aurora.datepicker.widget.TimeWheelLayout
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ActivityIntents
import java.util.Calendar

class TimePickerDialog {
    interface TimeSelectListener {
        fun onTimeSelected(hour: Int, minute: Int)
        fun onDismissed() {}
    }

    private var viewHolder: ViewHelperHolder ?= null
    var dialog : AppCompatDialog ?= null
        private set
    private var hour = -1
    private var minute = -1
    private var tracking = false
    private var startTimeMillis = 0L
    private var listener: TimeSelectListener? = null


    /**
     * Each quick-time handler sets the stored time, scrolls the wheel to it, reports the chosen
     * hour when tracking, and then refreshes. The refresh moves the system picker and updates the
     * selected chip.
     */
    private fun TimePickerDialog.onQuickTime18Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 18
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "18")
        }
        refreshPicker()
    }

    private fun TimePickerDialog.onScaleCheckedChanged(
        timeWheelLayout: TimeWheelLayout,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Only changes made by the user are handled. setCheckedAt in setupPicker also fires this
        // listener, but the button is not pressed then, so the saved step and tracking are left
        // alone.
        if (buttonView.isPressed) {
            if (tracking) {
                DataReportUtils.reportEvent("event_qcreate_time_setting_scale")
            }
            // The minute step is 1 when checked and 5 otherwise. After the wheel is rebuilt, the
            // stored time is read back from it, because the old minute may not be on the new step.
            SharedPrefUtils.setTimeMinuteStep(if (isChecked) 1 else 5)
            timeWheelLayout.setTimeStep(1, SharedPrefUtils.getTimeMinuteStep(), 1)
            hour = timeWheelLayout.getSelectedHour()
            minute = timeWheelLayout.getSelectedMinute()
        }
    }

    private fun TimePickerDialog.onMeridiemSelected(
        newHour: Int,
        newMinute: Int,
        position: Int,
        isAm: Boolean
    ) {
        var newHour = newHour
        minute = newMinute
        // In 12-hour mode the wheel reports hours 1 to 12 plus an AM/PM flag, which is mapped to 0
        // to 23. For example, 12 AM becomes 0, 12 PM stays 12, and 3 PM becomes 15. In 24-hour
        // mode the hour is taken as given.
        if (!SharedPrefUtils.is24Hour()) {
            newHour = if (isAm) {
                if (newHour == 12) 0 else newHour
            } else {
                if (newHour == 12) 12 else newHour + 12
            }
        }
        hour = newHour
        refreshPicker()
    }

    private fun TimePickerDialog.onTypeSwitchClick(view: View) {
        if (tracking) {
            DataReportUtils.reportEvent("event_qcreate_time_switch_click")
        }
        // The mode is saved in preferences, so the next time the dialog opens it starts in the
        // last mode used.
        SharedPrefUtils.setTimeScrollMode(!SharedPrefUtils.isTimeScrollMode())
        refreshPicker()
    }

    private fun TimePickerDialog.onDialogKey(
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Back is handled here only while tracking, so the elapsed time can be reported before
        // dismissing. In every other case false lets the dialog handle Back as usual.
        return if (keyCode == KeyEvent.KEYCODE_BACK && tracking) {
            DataReportUtils.reportEventWithParam(
                "event_qcreate_time_setting_back",
                "detail",
                (System.currentTimeMillis() - startTimeMillis).toString()
            )
            dialog.dismiss()
            true
        } else {
            false
        }
    }

    /**
     * This is the clock-mode callback. It stores the picked time and refreshes, so the wheel and
     * the quick-time chips follow it.
     */
    private fun TimePickerDialog.onTimeChanged(view: TimePicker, hour: Int, minute: Int) {
        this.hour = hour
        this.minute = minute
        refreshPicker()
    }

    private fun TimePickerDialog.onQuickTime10Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 10
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "10")
        }
        refreshPicker()
    }

    private fun TimePickerDialog.onQuickTime9Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 9
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "9")
        }
        refreshPicker()
    }

    private fun TimePickerDialog.onQuickTime12Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 12
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "12")
        }
        refreshPicker()
    }

    private fun TimePickerDialog.onQuickTime14Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 14
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "14")
        }
        refreshPicker()
    }

    private fun TimePickerDialog.onQuickTime16Click(timeWheelLayout: TimeWheelLayout, view: View) {
        hour = 16
        minute = 0
        timeWheelLayout.setDefaultValueWithScroll(TimeEntity.target(hour, minute, 0))
        if (tracking) {
            DataReportUtils.reportEventWithParam("event_qcreate_time_shortcut_click", "detail", "16")
        }
        refreshPicker()
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing == true
    }

    fun showTimePicker(
        activity: BaseActivity,
        startHour: Int,
        startMinute: Int,
        showQuickLayout: Boolean,
        listener: TimeSelectListener?
    ) {
        // Nothing happens if the activity is no longer alive.
        if (!ActivityIntents.isActivityAlive(activity)) return
        this.listener = listener
        hour = startHour
        minute = startMinute
        // The dialog is built once and reused. Later calls only refresh it with the new start
        // time, and setupPicker does not run again.
        if (dialog == null) {
            dialog = DialogUtils.builder(activity)
                .setLayout(R.layout.dialog_time_picker)
                .setTitle(R.string.dialog_time_title)
                .setConfirm(R.string.general_confirm)
                .setCancel(R.string.general_cancel)
                .setKeyListener { dialog, keyCode, event -> onDialogKey(dialog, keyCode, event) }
                .setDialogListener(object : DialogHelper.DialogListener() {
                    override fun onCreated(
                        dialog: AppCompatDialog,
                        viewHolder: ViewHelperHolder
                    ) {
                        super.onCreated(dialog, viewHolder)
                        this@TimePickerDialog.viewHolder = viewHolder
                        if (tracking) {
                            if (SharedPrefUtils.isTimeScrollMode()) {
                                DataReportUtils.reportEvent("event_qcreate_time_click_scroll")
                            } else {
                                DataReportUtils.reportEvent("event_qcreate_time_click_clock")
                            }
                        }
                        // showQuickLayout is read only when the dialog is first built, so its
                        // value on later calls has no effect.
                        if (!showQuickLayout) {
                            viewHolder.setVisibleAt(R.id.time_quick_layout, false)
                        }
                        CalendarPool.borrow()
                            .use {
                                it.calendar.timeInMillis
                            }
                        setupPicker(activity)
                        refreshPicker(true)
                    }

                    override fun onDismiss(
                        dialog: AppCompatDialog,
                        viewHolder: ViewHelperHolder
                    ) {
                        this@TimePickerDialog.listener?.onDismissed()
                    }

                    override fun onButtonClick(
                        dialog: AppCompatDialog,
                        viewHolder: ViewHelperHolder,
                        which: Int
                    ) {
                        // 0 is the confirm button. Only confirm passes the time to the listener;
                        // any other button only reports a cancel when tracking.
                        if (which == 0) {
                            this@TimePickerDialog.listener?.onTimeSelected(hour, minute)
                            if (tracking) {
                                DataReportUtils.reportEventWithParam(
                                    "event_qcreate_time_setting_confirm",
                                    "detail",
                                    (System.currentTimeMillis() - startTimeMillis).toString()
                                )
                            }
                        } else {
                            if (tracking) {
                                DataReportUtils.reportEventWithParam(
                                    "event_qcreate_time_setting_cancel",
                                    "detail",
                                    (System.currentTimeMillis() - startTimeMillis).toString()
                                )
                            }
                        }
                    }
                })
                .build()
        } else {
            refreshPicker(true)
        }
        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    fun showTimePickerAt(
        activity: BaseActivity,
        time: Long,
        log: Boolean,
        listener: TimeSelectListener?
    ) {
        // The pooled calendar is used only to split the given millis into hour and minute. It is
        // returned when the block ends.
        CalendarPool.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = time
            // tracking and startTimeMillis must be set before showTimePicker, because onCreated
            // and the button handlers read them. The start time is refreshed only when log is
            // true.
            tracking = log
            if (log) {
                startTimeMillis = System.currentTimeMillis()
            }
            showTimePicker(
                activity,
                CalendarDates.getHour(calendar.timeInMillis),
                CalendarDates.getMinute(calendar.timeInMillis),
                true,
                listener
            )
        }
    }

    fun refreshPicker(force: Boolean = false) {
        // When the dialog is hidden this returns early unless forced. onCreated forces it because
        // the first refresh happens before the dialog reports that it is showing.
        if (!isDialogShowing() && !force) return
        viewHolder?.apply {
            val timePicker = findView(R.id.dialog_time_picker) as TimePicker?
            val timeWheelLayout = findView(R.id.time_wheel_layout) as TimeWheelLayout
            if (timePicker != null) {
                timePicker.setOnTimeChangedListener(null)
                // The listener was detached just above, so setting hour and minute here does not
                // call back into onTimeChanged and refreshPicker again.
                if (timePicker.hour != hour || timePicker.minute != minute) {
                    // -1 means no time has been set yet. In that case the time comes from a pooled
                    // calendar, and the stored fields are overwritten before they are pushed to
                    // the picker.
                    if (hour == -1 || minute == -1) {
                        CalendarPool.borrow().use {
                            val calendar = it.calendar
                            hour = CalendarDates.getHour(calendar.timeInMillis)
                            minute = CalendarDates.getMinute(calendar.timeInMillis)
                        }
                    }
                    timePicker.hour = hour
                    timePicker.minute = minute
                }
                // The listener is attached again only after the picker holds the stored values, so
                // only later user changes reach onTimeChanged.
                timePicker.setOnTimeChangedListener { view: TimePicker, hour: Int, minute: Int ->
                    onTimeChanged(
                        view, hour, minute
                    )
                }
            }
            // The wheel is always kept in line with the stored time, whichever mode is visible, so
            // switching modes shows the same value.
            timeWheelLayout.setDefaultValue(TimeEntity.target(hour, minute, 0))
            // The saved scroll mode picks which layout is visible and which icon the switch button
            // shows: the clock icon in scroll mode, the scroll icon in clock mode.
            val timeScroll = SharedPrefUtils.isTimeScrollMode()
            setVisibleAt(R.id.clock_layout, !timeScroll)
            setVisibleAt(R.id.scroll_layout, timeScroll)
            setImageResourceAt(R.id.iv_change, if (timeScroll) R.drawable.icon_time_clock else R.drawable.icon_time_scroll)
            // A quick-time chip is marked selected only when the time is exactly on its hour with
            // minute 0.
            setSelectedAt(R.id.time_9, hour == 9 && minute == 0)
            setSelectedAt(R.id.time_10, hour == 10 && minute == 0)
            setSelectedAt(R.id.time_12, hour == 12 && minute == 0)
            setSelectedAt(R.id.time_14, hour == 14 && minute == 0)
            setSelectedAt(R.id.time_16, hour == 16 && minute == 0)
            setSelectedAt(R.id.time_18, hour == 18 && minute == 0)
        }
    }


    // Hides the first ImageButton found in the view tree
    private fun hideImageButtons(view: ViewGroup) {
        // Any exception while walking the view tree is ignored, so the picker is still shown with
        // its buttons left in place.
        try {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child is ImageButton) {
                    child.visibility = View.GONE
                    break
                } else if (child is ViewGroup) {
                    hideImageButtons(child)
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun setupPicker(activity: BaseActivity) {
        viewHolder?.apply {
            val timeWheelLayout = findView(R.id.time_wheel_layout) as TimeWheelLayout
            val timePickerLayout = findView(R.id.clock_layout) as ConstraintLayout
            // The system picker is inflated into clock_layout with a black or white layout chosen
            // by the activity's dark mode. Because it is attached to the parent, inflate returns
            // clock_layout, which is then searched for the picker.
            val inflatedView = if (activity.isDarkMode()) {
                activity.layoutInflater.inflate(
                    R.layout.layout_system_time_picker_black,
                    timePickerLayout,
                    true
                )
            } else {
                activity.layoutInflater.inflate(
                    R.layout.layout_system_time_picker_white,
                    timePickerLayout,
                    true
                )
            }
            val timePicker = inflatedView.findViewById<TimePicker>(R.id.dialog_time_picker)!!
            // This removes the picker's image buttons before the 24-hour setting is applied.
            hideImageButtons(timePicker)
            timePicker.setIs24HourView(SharedPrefUtils.is24Hour())
            setCheckedAt(R.id.cb_step, SharedPrefUtils.getTimeMinuteStep() == 1)
            setOnCheckedChangeListenerAt(R.id.cb_step) { v, isChecked ->
                onScaleCheckedChanged(timeWheelLayout, v, isChecked)
            }
            timeWheelLayout.setTimeStep(1, SharedPrefUtils.getTimeMinuteStep(), 1)
            // Mode 0 is used for 24-hour and 2 otherwise, matching the same is24Hour setting given
            // to the system picker.
            timeWheelLayout.setTimeMode(if (SharedPrefUtils.is24Hour()) 0 else 2)
            // The wheel is set up before its default value is applied, so the value is placed on
            // wheels that already have the right step and mode.
            timeWheelLayout.setResetWhenLinkage(false)
            timeWheelLayout.setCyclicEnabled(true)
            timeWheelLayout.refreshWheels()
            // If no start time was given, the stored fields are filled from a pooled calendar
            // before the wheel gets its default.
            if (hour == -1 || minute == -1) {
                CalendarPool.borrow().use {
                    val calendar = it.calendar
                    hour = CalendarDates.getHour(calendar.timeInMillis)
                    minute = CalendarDates.getMinute(calendar.timeInMillis)
                }
            }
            val selectColor =
                SkinHelper.getSkinPrimary(timeWheelLayout.context).toInt()
            timeWheelLayout.setSelectedTextColor(selectColor)
            timeWheelLayout.setTextColor(
                SkinHelper.getTextColorShade(
                    timeWheelLayout.context,
                    100
                )
            )
            timeWheelLayout.setAtmosphericEnabled(true)
            timeWheelLayout.setDefaultValue(TimeEntity.target(hour, minute, 0))
            timeWheelLayout.setOnTimeMeridiemSelectedListener { newHour: Int, newMinute: Int, position: Int, isAm: Boolean ->
                onMeridiemSelected(
                    newHour, newMinute, position, isAm
                )
            }
            // Each chip label is formatted from a real calendar time with minute 0, so it follows
            // the user's time format. For example, hour 18 may be shown in 12-hour or 24-hour
            // style.
            CalendarPool.borrow().use {
                val calendar = it.calendar
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.HOUR_OF_DAY] = 9
                setTextOrGoneAt(R.id.time_9, DateFormatUtils.formatTime(calendar.timeInMillis))
                calendar[Calendar.HOUR_OF_DAY] = 10
                setTextOrGoneAt(R.id.time_10, DateFormatUtils.formatTime(calendar.timeInMillis))
                calendar[Calendar.HOUR_OF_DAY] = 12
                setTextOrGoneAt(R.id.time_12, DateFormatUtils.formatTime(calendar.timeInMillis))
                calendar[Calendar.HOUR_OF_DAY] = 14
                setTextOrGoneAt(R.id.time_14, DateFormatUtils.formatTime(calendar.timeInMillis))
                calendar[Calendar.HOUR_OF_DAY] = 16
                setTextOrGoneAt(R.id.time_16, DateFormatUtils.formatTime(calendar.timeInMillis))
                calendar[Calendar.HOUR_OF_DAY] = 18
                setTextOrGoneAt(R.id.time_18, DateFormatUtils.formatTime(calendar.timeInMillis))
            }
            setClickListenerAt(R.id.iv_change) { v: View ->
                onTypeSwitchClick(v)
            }
            setClickListenerAt(R.id.time_10) { v: View ->
                onQuickTime10Click(timeWheelLayout, v)
            }
            setClickListenerAt(R.id.time_9) { v: View ->
                onQuickTime9Click(timeWheelLayout, v)
            }
            setClickListenerAt(R.id.time_12) { v: View ->
                onQuickTime12Click(timeWheelLayout, v)
            }
            setClickListenerAt(R.id.time_14) { v: View ->
                onQuickTime14Click(timeWheelLayout, v)
            }
            setClickListenerAt(R.id.time_16) { v: View ->
                onQuickTime16Click(timeWheelLayout, v)
            }
            setClickListenerAt(R.id.time_18) { v: View ->
                onQuickTime18Click(timeWheelLayout, v)
            }
        }
    }
}
