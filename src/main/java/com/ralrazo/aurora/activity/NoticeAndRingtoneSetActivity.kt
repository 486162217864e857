package com.ralrazo.aurora.activity

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.text.format.DateFormat
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationManagerCompat
import app.toast.ToastUtils
import app.calendar.model.SkinItem
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The notification settings page (Settings > Notification): rows leading to the event and task
 * notifications, the default reminder times, the routine notices, the full-screen alarm and the
 * snooze pages. Those pages extend it: a row tap goes to onSettingItemClick and a switch to
 * shouldChangeCheck, and the helpers below build rows and show a changed value in its row.
 */
open class NoticeAndRingtoneSetActivity : BaseSettingsActivity() {

    override fun getTitleResId(): Int = R.string.setting_notification

    /**
     * A top-level page opened on its own (from a notification or a shortcut, with nothing under it)
     * goes back to this page when it closes, instead of leaving the app.
     */
    open fun isTopLevelActivity(): Boolean = false

    /** Whether the page tells the user, each time it shows, that the app's notifications are off. */
    open val showNoticeSwitch: Boolean = false

    /** Whether the page's own rows post notices (so it warns like showNoticeSwitch). */
    open fun hasNoticeItems(): Boolean = false

    override fun onResume() {
        super.onResume()
        if ((showNoticeSwitch || hasNoticeItems()) && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            ToastUtils.showToast(this, R.string.message_miss_notify_permission_desc)
        }
    }

    override fun buildSettingItems(): List<SkinItem> = listOf(
        createSettingItem(KEY_EVENT_TASK).withTitleRes(R.string.set_title_event_task_notice).build(),
        createSettingItem(KEY_DEFAULT_TIME).withTitleRes(R.string.set_title_default_reminder_time).build(),
        createSettingItem(KEY_ROUTINE).withTitleRes(R.string.set_title_routine_notice).build(),
        createSettingItem(KEY_FULL_SCREEN).withTitleRes(R.string.pro_full_screen_alarm).build(),
        createSettingItem(KEY_SNOOZE).withTitleRes(R.string.snooze_reminder).build(),
    )

    override fun onItemClick(item: SkinItem, position: Int) {
        onSettingItemClick(item, position)
    }

    override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean = shouldChangeCheck(item, checked)

    /** A tap on a row of this page. */
    open fun onSettingItemClick(item: SkinItem, position: Int) {
        val target = when (item.key) {
            KEY_EVENT_TASK -> EventTaskNoticeSetActivity::class.java
            KEY_DEFAULT_TIME -> DefaultReminderTimeSetActivity::class.java
            KEY_ROUTINE -> RoutineNoticeSetActivity::class.java
            KEY_FULL_SCREEN -> FullScreenAlarmSetActivity::class.java
            KEY_SNOOZE -> SettingSnoozeActivity::class.java
            else -> return
        }
        DataReportUtils.reportEvent("setting_notif_${item.key}_click")
        launchClass(target)
    }

    /** The switch of a row changed; returns the state the switch keeps. */
    open fun shouldChangeCheck(item: SkinItem, checked: Boolean): Boolean = checked

    override fun finish() {
        val backToHub = isTopLevelActivity() && isTaskRoot
        super.finish()
        if (backToHub) {
            startActivity(Intent(this, NoticeAndRingtoneSetActivity::class.java))
        }
    }

    fun newItem(key: String): SkinItem.Builder = createSettingItem(key)

    fun buildItem(key: String): SkinItem.Builder = createSettingItem(key)

    fun keyedItem(key: String): SkinItem.Builder = createSettingItem(key)

    fun newCategory(titleRes: Int, withDivider: Boolean): SkinItem.Builder = createSectionTitle(titleRes, withDivider)

    fun headerItem(titleRes: Int, withDivider: Boolean): SkinItem.Builder = createSectionTitle(titleRes, withDivider)

    fun findSettingItem(key: String): SkinItem? = findItemByKey(key)

    /** Shows a string resource as the value of the row with this key. */
    fun saveIntSetting(key: String, textRes: Int) {
        val item = findItemByKey(key) ?: return
        item.textRes = textRes
        item.text = null
        refreshItem(item)
    }

    fun setIntOption(key: String, textRes: Int) = saveIntSetting(key, textRes)

    /** Shows text as the value of the row with this key. */
    fun saveStringSetting(key: String, text: String?) = updateItemText(key, text)

    fun setStringOption(key: String, text: String?) = updateItemText(key, text)

    /** Sets the switch of the row with this key, e.g. once a purchase made the option available. */
    fun saveBooleanSetting(key: String, checked: Boolean) {
        val item = findItemByKey(key) ?: return
        item.selected = checked
        refreshItem(item)
    }

    fun setBooleanOption(key: String, checked: Boolean) = saveBooleanSetting(key, checked)

    /** Shows a string resource as the value of the row with this key. */
    fun updateItemText(key: String, textRes: Int) = saveIntSetting(key, textRes)

    /** Opens the pro page for the option source; resultCallback runs when it closes. */
    fun showProDialog(source: String, resultCallback: (ActivityResult) -> Unit) {
        openProPage(source, null, null, resultCallback)
    }

    fun requirePro(source: String, onProResult: (ActivityResult) -> Unit) = showProDialog(source, onProResult)

    fun launchClassForResult(target: Class<*>, onResult: (ActivityResult) -> Unit) =
        launchForResult(target, onResult)

    /** The all-day reminder rule of events or tasks as the rule list names it. */
    fun getReminderLabel(isEvent: Boolean): String {
        val rule = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder() else SharedPrefUtils.getDefaultAllDayTaskReminder()
        return DialogTimeFormatter.buildAllDayRuleItems(this, isEvent).firstOrNull { it.itemId == rule }?.title ?: ""
    }

    /** Hour and minute of the all-day event reminder (allDay) or of the daily reminder. */
    fun getReminderTimePair(allDay: Boolean): Pair<Int, Int> {
        if (allDay) {
            val time = SharedPrefUtils.getDefaultAllDayEventTime()
            return time[0] to time[1]
        }
        val minutes = (SharedPrefUtils.getDailyReminderTime() / MINUTE_MILLIS).toInt()
        return minutes / 60 to minutes % 60
    }

    fun updateDailyReminderTime(time: Pair<Int, Int>) {
        updateItemText(KEY_DAILY_TIME, DialogTimeFormatter.formatTime(time.first, time.second))
    }

    fun updateAllDayReminder(text: String, isEvent: Boolean) {
        updateItemText(if (isEvent) "allDayEventReminderTime" else "allDayTaskReminderTime", text)
    }

    /**
     * Picks the daily reminder's time (isDailyReminder) or the all-day event reminder's time,
     * saves it and shows it in its row.
     */
    fun openTimePicker(allDay: Boolean, activity: Activity, isDailyReminder: Boolean) {
        val current = getReminderTimePair(allDay && !isDailyReminder)
        TimePickerDialog(activity, { _, hour, minute ->
            if (isDailyReminder) {
                SharedPrefUtils.setDailyReminderTime((hour * 60L + minute) * MINUTE_MILLIS)
                updateDailyReminderTime(hour to minute)
                AlarmReminderManager.scheduleRefresh(activity)
            } else {
                SharedPrefUtils.setDefaultAllDayEventTime(hour, minute)
                updateAllDayReminder(getReminderLabel(true), true)
            }
        }, current.first, current.second, DateFormat.is24HourFormat(activity)).show()
    }

    /**
     * Picks the time of the all-day reminder of events or tasks from the all-day dialog, whose
     * time row (holder) and settings row both show the new time.
     */
    fun showTimePickDialog(allDay: Boolean, activity: Activity, holder: ViewHelperHolder, isEvent: Boolean) {
        val time = if (isEvent) SharedPrefUtils.getDefaultAllDayEventTime() else SharedPrefUtils.getDefaultAllDayTaskTime()
        TimePickerDialog(activity, { _, hour, minute ->
            if (isEvent) {
                SharedPrefUtils.setDefaultAllDayEventTime(hour, minute)
            } else {
                SharedPrefUtils.setDefaultAllDayTaskTime(hour, minute)
            }
            val timeText = DialogTimeFormatter.formatTime(hour, minute)
            holder.setTextOrGoneAt(R.id.dialog_all_day_time_value, timeText)
            if (allDay) {
                updateAllDayReminder(getReminderLabel(isEvent) + " " + getString(R.string.general_at) + " " + timeText, isEvent)
            }
        }, time[0], time[1], DateFormat.is24HourFormat(activity)).show()
    }

    /** Opens the notification sound list and shows the chosen sound in the row with this key. */
    fun openRingtonePicker(key: String) {
        launchForResult(SettingRingtoneNotificationActivity::class.java, { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val ringtone = RingtoneAcquireManager.getNotificationRingtoneOrDefault(this, SharedPrefUtils.getDailyRingtoneId())
                if (ringtone.textRes != 0) saveIntSetting(key, ringtone.textRes) else saveStringSetting(key, ringtone.text)
            }
        })
    }

    companion object {
        private const val MINUTE_MILLIS = 60_000L
        private const val KEY_DAILY_TIME = "dailyReminderTime"
        private const val KEY_EVENT_TASK = "eventTaskNotice"
        private const val KEY_DEFAULT_TIME = "defaultReminderTime"
        private const val KEY_ROUTINE = "routineNotice"
        private const val KEY_FULL_SCREEN = "fullScreenAlarm"
        private const val KEY_SNOOZE = "snooze"
    }
}
