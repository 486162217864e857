package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Bundle
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.model.SkinItem
import util.isAlarmVisible

/**
 * Settings page for full-screen alarms: event and birthday ringtones, vibration, silent alarm,
 * continuous alarm and alarm layout. Every row except silent alarm and layout needs a pro user to
 * change.
 */
class FullScreenAlarmSetActivity : NoticeAndRingtoneSetActivity() {
    override fun isTopLevelActivity(): Boolean {
        return true
    }

    override fun getTitleResId() = R.string.pro_full_screen_alarm

    override fun buildSettingItems(): List<SkinItem> {
        // Read once so every row gets the same visibility.
        val visible = isAlarmVisible(this)
        return listOf(
            createItemBuilder("eventAlarm")
                .withClickable(true)
                .withTitleRes(R.string.set_title_general_alarm_ringtone).apply {
                    // A nonzero id is shown as a string resource. Zero falls back to the saved uri
                    // as plain text.
                    val info = RingtoneAcquireManager.getSavedRingtone(this@FullScreenAlarmSetActivity, false)
                    val annotRes = info.textRes
                    if (annotRes != 0) {
                        withTextRes(annotRes).build()
                    } else {
                        withText(info.text)
                    }
                },
            // 生日提醒
            createItemBuilder("birthdayAlarm")
                .withClickable(true)
                .withTitleRes(R.string.birthday_alarm_ringtone).apply {
                    // true selects the birthday ringtone. The event row above passes false.
                    val info = RingtoneAcquireManager.getSavedRingtone(this@FullScreenAlarmSetActivity, true)
                    val annotRes = info.textRes
                    if (annotRes != 0) {
                        withTextRes(annotRes).build()
                    } else {
                        withText(info.text)
                    }
                },
            createItemBuilder("eventAlarmVibration")
                .withIconRes(2)
                .withClickable(true)
                .withTitleRes(R.string.phrase_alarm_vibration)
                .withSelected(SharedPrefUtils.alarmVibration),
            // 静音提醒(全屏提醒)
            createItemBuilder("muteAlarm")
                .withIconRes(2)
                .withTitleRes(R.string.silent_alarm_title)
                .withTextRes(R.string.silent_alarm_desc)
                .withSelected(SharedPrefUtils.muteAlarm),
            createItemBuilder("eventAlarmLoop")
                .withIconRes(2)
                .withClickable(true)
                .withTitleRes(R.string.phrase_continuous_alarm_title)
                .withTextRes(R.string.phrase_continuous_alarm_desc)
                .withSelected(SharedPrefUtils.eventAlarmLoop),
            createItemBuilder("alarmLayout")
                .withTitleRes(R.string.task_alarm_layout),
        ).map {
            // All rows are hidden or shown together, following isAlarmVisible.
            it.withVisible(visible)
            it.build()
        }
    }

    override fun onItemClick(data: SkinItem, type: Int) {
        onSettingItemClick(data, type)
    }

    override fun onItemChecked(data: SkinItem, isChecked: Boolean): Boolean {
        return shouldChangeCheck(data, isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.pro_full_screen_alarm)
    }

    /**
     * The return value is the state the switch should show. Returning !checked puts the switch
     * back to its old state. This happens for non-pro users and for unknown keys.
     */
    override fun shouldChangeCheck(alarm: SkinItem, checked: Boolean): Boolean {
        when (alarm.key) {
            "muteAlarm" -> {
                // Silent alarm has no pro check and is saved right away.
                SharedPrefUtils.muteAlarm = checked
                return checked
            }

            "eventAlarmLoop" -> {
                DataReportUtils.reportEvent("setting_notif_continue_alarm_click")
                if (BillingManager.isProUser) {
                    DataReportUtils.reportEvent("setting_notif_continue_alarm_on")
                    SharedPrefUtils.eventAlarmLoop = checked
                    return checked
                } else {
                    // For non-pro users the switch is reverted by the final return. If the pro
                    // flow ends with a pro user, the value is saved and setBooleanOption updates
                    // the switch afterwards. Pro status is checked again because the callback can
                    // run without a purchase.
                    requirePro("alarm_contis", onProResult = {
                        if (BillingManager.isProUser) {
                            SharedPrefUtils.eventAlarmLoop = checked
                            setBooleanOption("eventAlarmLoop", checked)
                        }
                    })
                }
            }

            "eventAlarmVibration" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmvibrationClick)
                if (BillingManager.isProUser) {
                    if (checked) {
                        DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmvibrationClickOn)
                    } else {
                        DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmvibrationClickOff)
                    }
                    SharedPrefUtils.alarmVibration = checked
                    return checked
                } else {
                    // Same flow as continuous alarm: revert now, then apply and report on/off only
                    // if the user is pro after the flow.
                    requirePro("alarm_vibrate", onProResult = {
                        if (BillingManager.isProUser) {
                            if (checked) {
                                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmvibrationClickOn)
                            } else {
                                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmvibrationClickOff)
                            }
                            SharedPrefUtils.alarmVibration = checked
                            setBooleanOption("eventAlarmVibration", checked)
                        }
                    })
                }
            }
        }
        // Also reached from the non-pro branches above, whose cases do not return.
        return !checked
    }

    /**
     * Rows are routed by key. Only alarmLayout opens without a pro check.
     */
    override fun onSettingItemClick(setting: SkinItem, type: Int) {
        when(setting.key) {
            "alarmLayout" -> {
                launchClass(AlarmLayoutActivity::class.java)
            }
            "eventAlarm" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmrClick)
                if (BillingManager.isProUser) {
                    // After RESULT_OK the saved event ringtone is read again and copied into the
                    // row. A nonzero id is stored as an int option, otherwise the uri is stored as
                    // a string option.
                    launchClassForResultWithCallback(SettingRingtoneAlarmActivity::class.java,
                        {
                            if (it.resultCode == Activity.RESULT_OK) {
                                val info = RingtoneAcquireManager.getSavedRingtone(this, false)
                                val resId = info.textRes
                                val path = info.text
                                if (resId != 0) {
                                    setIntOption("eventAlarm", resId)
                                } else {
                                    setStringOption("eventAlarm", path)
                                }
                            }
                        },
                        { extra ->
                            val intent = extra.build()
                            // false makes the picker work on the event ringtone, matching
                            // getSavedRingtone(..., false).
                            intent.putExtra("setBirthday", false)
                        })
                } else {
                    // Non-pro users go through the pro flow first. The picker opens only if they
                    // are pro afterwards.
                    requirePro("alarm_rt", onProResult = {
                        if (BillingManager.isProUser) {
                            launchClassForResultWithCallback(SettingRingtoneAlarmActivity::class.java,
                                {
                                    if (it.resultCode == Activity.RESULT_OK) {
                                        val info = RingtoneAcquireManager.getSavedRingtone(this, false)
                                        val resId = info.textRes
                                        val path = info.text
                                        if (resId != 0) {
                                            setIntOption("eventAlarm", resId)
                                        } else {
                                            setStringOption("eventAlarm", path)
                                        }
                                    }
                                },
                                { extra ->
                                    val intent = extra.build()
                                    intent.putExtra("setBirthday", false)
                                })
                        }
                    })
                }
            }
            "birthdayAlarm" -> {
                DataReportUtils.reportEvent("setting_notif_alarmr_birthdayr_click")
                if (BillingManager.isProUser) {
                    launchClassForResultWithCallback(SettingRingtoneAlarmActivity::class.java,
                        {
                            // The detail event is sent for every result, including cancel, so it
                            // reports whatever ringtone is currently saved. Type mapping: negative
                            // is recordr, 0 is birthdayd, 1 is appd, any other value is systemd.
                            val info = RingtoneAcquireManager.getSavedRingtone(this, true)
                            val type = info.type
                            DataReportUtils.reportEventWithParam("setting_notif_alarmr_birthdayr_detail",
                                "detail", "alarm_birthdayr_" + when {
                                    type < 0 -> "recordr"
                                    type == 0 -> "birthdayd"
                                    type == 1 -> "appd"
                                    else -> "systemd"
                                })
                            if (it.resultCode == Activity.RESULT_OK) {
                                val resId = info.textRes
                                val path = info.text
                                if (resId != 0) {
                                    setIntOption("birthdayAlarm", resId)
                                } else {
                                    setStringOption("birthdayAlarm", path)
                                }
                            }
                        },
                        { builder ->
                            builder.build().putExtra("setBirthday", true)
                        })
                } else {
                    // Same as the pro branch above, but reached only if the user is pro after the
                    // pro flow.
                    requirePro("alarm_rt", onProResult = {
                        if (BillingManager.isProUser) {
                            launchClassForResultWithCallback(SettingRingtoneAlarmActivity::class.java,
                                {
                                    val info = RingtoneAcquireManager.getSavedRingtone(this, true)
                                    val type = info.type
                                    DataReportUtils.reportEventWithParam("setting_notif_alarmr_birthdayr_detail",
                                        "detail", "alarm_birthdayr_" + when {
                                            type < 0 -> "recordr"
                                            type == 0 -> "birthdayd"
                                            type == 1 -> "appd"
                                            else -> "systemd"
                                        })
                                    if (it.resultCode == Activity.RESULT_OK) {
                                        val resId = info.textRes
                                        val path = info.text
                                        if (resId != 0) {
                                            setIntOption("birthdayAlarm", resId)
                                        } else {
                                            setStringOption("birthdayAlarm", path)
                                        }
                                    }
                                },
                                { builder ->
                                    builder.build().putExtra("setBirthday", true)
                                })
                        }
                    })
                }
            }
        }
    }
}
