package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Bundle
import app.calendar.model.SkinItem
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ActivityUtils
import calendar.agenda.calendarplanner.agendaplanner.R

class EventTaskNoticeSetActivity : NoticeAndRingtoneSetActivity() {

    override fun getTitleResId(): Int = R.string.set_title_event_task_notice
    override val showNoticeSwitch: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleById(R.string.set_title_event_task_notice)
    }

    override fun buildSettingItems(): List<SkinItem> {
        // Every item gets this same visibility, so all rows show or hide together.
        val rowsVisible = ActivityUtils.isNotificationSettingVisible(this)
        return listOf(
            buildItem("eventRingtone")
                .withTitleRes(R.string.general_notification_ringtone)
                .run {
                    val ringtone = RingtoneAcquireManager.resolveSavedRingtone(this@EventTaskNoticeSetActivity, false)
                    withTextOrRes(ringtone.textRes, ringtone.text)
                },
            buildItem("birthdayRingtone")
                .withTitleRes(R.string.birthday_ringtone)
                .run {
                    val ringtone = RingtoneAcquireManager.resolveSavedRingtone(this@EventTaskNoticeSetActivity, true)
                    withTextOrRes(ringtone.textRes, ringtone.text)
                },
            buildItem("eventVibration").withIconRes(2)
                .withTitleRes(R.string.phrase_noti_vibration)
                .withSelected(SharedPrefUtils.isEventVibrationOn()),
            buildItem("muteEvent").withIconRes(2)
                .withTitleRes(R.string.silent_notification_title)
                .withTextRes(R.string.silent_notification_desc)
                .withSelected(SharedPrefUtils.isMuteEventOn()),
            buildItem("eventRingtoneLoop").withIconRes(2).withClickable(true)
                .withTitleRes(R.string.phrase_continuous_notification_title)
                .withTextRes(R.string.phrase_continuous_notification_desc)
                .withSelected(SharedPrefUtils.isEventRingtoneLoopOn()),
        ).map { item -> item.withVisible(rowsVisible) }.map { it.build() }
    }

    /**
     * The return value is the state the switch keeps. Returning !isChecked reverts the toggle.
     */
    override fun shouldChangeCheck(item: SkinItem, isChecked: Boolean): Boolean {
        return when (item.key) {
            "eventRingtoneLoop" -> {
                DataReportUtils.reportEvent("setting_notif_continue_noti_click")
                // Pro users get the setting saved at once.
                if (BillingManager.isProUser) {
                    DataReportUtils.reportEvent("setting_notif_continue_noti_click_on")
                    SharedPrefUtils.setEventRingtoneLoop(isChecked)
                    isChecked
                } else {
                    // Non-pro users see the dialog while the switch reverts. The callback saves
                    // and re-checks the item only if the user is pro by then.
                    showProDialog("noti_contis", resultCallback = {
                        if (BillingManager.isProUser) {
                            SharedPrefUtils.setEventRingtoneLoop(isChecked)
                            saveBooleanSetting("eventRingtoneLoop", isChecked)
                        }
                    })
                    !isChecked
                }
            }
            "eventVibration" -> {
                if (isChecked) {
                    DataReportUtils.reportEvent(AnalyticsEvents.settingNotifNotifvibrationClickOn)
                } else {
                    DataReportUtils.reportEvent(AnalyticsEvents.settingNotifNotifvibrationClickOff)
                }
                SharedPrefUtils.setEventVibration(isChecked)
                isChecked
            }
            "muteEvent" -> {
                SharedPrefUtils.setMuteEvent(isChecked)
                isChecked
            }
            else -> !isChecked
        }
    }

    override fun onSettingItemClick(item: SkinItem, position: Int) {
        when (item.key) {
            "eventRingtone" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifNotirClick)
                launchClassForResult(SettingRingtoneNotificationActivity::class.java) {
                    if (it.resultCode == Activity.RESULT_OK) {
                        val ringtone = RingtoneAcquireManager.resolveSavedRingtone(this, false)
                        // A non-zero resId is saved as an int; otherwise the ringtone uri is saved
                        // as a string.
                        if (ringtone.textRes != 0) {
                            saveIntSetting("eventRingtone", ringtone.textRes)
                        } else {
                            saveStringSetting("eventRingtone", ringtone.text)
                        }
                    }
                }
            }
            "birthdayRingtone" -> {
                DataReportUtils.reportEvent("setting_notif_notir_birthdayr_click")
                launchClassForResultWithCallback(SettingRingtoneNotificationActivity::class.java, {
                    // The detail report runs before the result code is checked, so it is sent even
                    // when the picker is cancelled.
                    val ringtone = RingtoneAcquireManager.resolveSavedRingtone(this, true)
                    DataReportUtils.reportEventWithDetail("setting_notif_notir_birthdayr_detail", "detail", "general_birthdayr_" + when(ringtone.type) {
                        -2 -> "recordr"
                        -101 -> "birthdayd"
                        -100 -> "appd"
                        else -> "systemd"
                    })
                    if (it.resultCode == Activity.RESULT_OK) {
                        if (ringtone.textRes != 0) {
                            saveIntSetting("birthdayRingtone", ringtone.textRes)
                        } else {
                            saveStringSetting("birthdayRingtone", ringtone.text)
                        }
                    }
                }, { it.build().putExtra("setBirthday", true) })
            }
            else -> Unit
        }
    }
}
