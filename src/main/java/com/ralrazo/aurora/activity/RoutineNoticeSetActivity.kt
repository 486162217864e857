package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.calendar.model.SkinItem
import app.notification.PinReminderNotifier
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ActivityUtils

/**
 * Settings screen for the daily reminder and the pinned notification-bar reminder. Each row is
 * identified by a string key, and the click and switch handlers dispatch on that same key, so a
 * key must match in both places.
 */
class RoutineNoticeSetActivity : NoticeAndRingtoneSetActivity() {
    override fun getTitleResId(): Int = R.string.set_title_routine_notice

    override fun hasNoticeItems(): Boolean = true

    override fun buildSettingItems(): List<SkinItem> {
        val isNightMode = ActivityUtils.isNightMode(this)
        return listOf(
            headerItem(R.string.setting_reminder_daily, false),
            keyedItem("dailyReminder")
                .withIconRes(2)
                .withTitleRes(R.string.setting_reminder_daily_switch)
                .withTextRes(R.string.setting_reminder_daily_desc)
                .withSelected(SharedPrefUtils.isDailyReminderOn()),
            keyedItem("dailyRingtone")
                .withTitleRes(R.string.set_title_notification_ringtone)
                .apply {
                    // A default ringtone is returned when the stored id does not resolve, so the
                    // row always shows some text.
                    val ringtone = RingtoneAcquireManager.getNotificationRingtoneOrDefault(
                        this@RoutineNoticeSetActivity,
                        SharedPrefUtils.getDailyRingtoneId(),
                    )
                    withTextOrRes(ringtone.textRes, ringtone.text)
                },
            keyedItem("muteDaily")
                .withIconRes(2)
                .withTitleRes(R.string.silent_daily_title)
                .withTextRes(R.string.silent_daily_desc)
                .withSelected(SharedPrefUtils.isDailyMuteOn()),
            keyedItem("dailyReminderTime")
                .withTitleRes(R.string.setting_reminder_time),
            keyedItem("dailyReminderMode")
                .withTitleRes(R.string.setting_daily_reminder_mode)
                .withTextRes(reminderModeTitle(SharedPrefUtils.getDailyReminderMode())),
            headerItem(R.string.set_title_notification_bar, false),
            keyedItem("pinReminder")
                .withIconRes(2)
                .withTextRes(R.string.add_notification_bar_des)
                .withTitleRes(R.string.add_notification_bar)
                .withSelected(SharedPrefUtils.isPinReminderOn()),
        ).map {
            // Every row is made visible before it is built.
            it.withVisible(true)
            it.build()
        }
    }

    override fun onItemClick(itemData: SkinItem, position: Int) {
        onSettingItemClick(itemData, position)
    }

    override fun onItemChecked(itemData: SkinItem, isChecked: Boolean): Boolean {
        return shouldChangeCheck(itemData, isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.set_title_routine_notice)
    }

    override fun shouldChangeCheck(item: SkinItem, isChecked: Boolean): Boolean {
        when (item.key) {
            "dailyReminder" -> {
                SharedPrefUtils.setDailyReminderOn(isChecked)
                // The daily alarm is rescheduled right after the preference is written, so the
                // refresh reads the new on/off value.
                AlarmReminderManager.scheduleRefresh(this)
            }

            "muteDaily" -> SharedPrefUtils.setDailyMuteOn(isChecked)
            "pinReminder" -> {
                SharedPrefUtils.setPinReminderOn(isChecked)
                // This runs for both on and off, so the notification bar is refreshed right after
                // the preference changes.
                PinReminderNotifier.showPinReminder(this)
            }
            else -> return !isChecked
        }
        // Returning isChecked tells the caller the new switch state was accepted. For an unknown
        // key, the else branch returns the opposite value instead, and this early return skips
        // this line.
        return isChecked
    }

    override fun onSettingItemClick(item: SkinItem, position: Int) {
        when (item.key) {
            "dailyReminderTime" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifDaytotalTimeClick)
                openTimePicker(false, this, isDailyReminder = true)
            }
            "dailyRingtone" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifDaytotalRtClick)
                openRingtonePicker(item.key)
            }
            "dailyReminderMode" -> {
                showModeDialog()
            }
        }
    }

    /**
     * Mode 1 maps to "only with events". Every other value, including 0 and any unexpected number,
     * maps to "every day".
     */
    private fun reminderModeTitle(mode: Int): Int {
        return if (mode == 1) {
            R.string.setting_daily_reminder_only_with_events
        } else {
            R.string.setting_daily_reminder_every_day
        }
    }

    private fun showModeDialog() {
        // Captured once when the dialog opens, this value is used both for the initial checks and
        // as the fallback on confirm.
        val current = SharedPrefUtils.getDailyReminderMode()
        val items = arrayListOf(
            ListItem().setItemId(0)
                .setTitle(getString(R.string.setting_daily_reminder_every_day))
                .setChecked(current == 0),
            ListItem().setItemId(1)
                .setTitle(getString(R.string.setting_daily_reminder_only_with_events))
                .setChecked(current == 1),
        )
        DialogUtils.builder(this)
            .setTitleRes(R.string.setting_daily_reminder_mode)
            .setPositiveRes(R.string.general_done)
            .setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    // Only button 0 saves the choice; any other button leaves the mode unchanged.
                    if (which == 0) {
                        // Keep the current mode when nothing is checked
                        val selected = items.firstOrNull { it.isChecked }
                        // If no list item is checked, the stored mode falls back to the value read
                        // when the dialog opened. For example, if current is 1 and nothing is
                        // checked, mode stays 1.
                        val mode = selected?.itemId ?: current
                        SharedPrefUtils.setDailyReminderMode(mode)
                        // The label is rebuilt from the stored preference rather than from the
                        // local mode, so the row shows whatever was saved.
                        updateItemText("dailyReminderMode", reminderModeTitle(SharedPrefUtils.getDailyReminderMode()))
                    }
                }
            })
            .show()
    }
}
