package com.ralrazo.aurora.activity

import app.calendar.model.RingtoneInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Picks the sound of full-screen alarms: the system alarm default, then the system's alarm sounds;
 * for birthdays the birthday sound comes first. The saved index counts the rows, as
 * RingtoneAcquireManager.getSavedRingtone reads it.
 */
class SettingRingtoneAlarmActivity : SettingRingtoneNotificationActivity() {

    override fun getTitleResId(): Int = R.string.set_title_general_alarm_ringtone

    override fun fixedChoices(): List<RingtoneInfo> {
        val systemDefault = RingtoneAcquireManager.getSystemAlarmRingtone(this)
        return if (isBirthday) {
            listOf(RingtoneAcquireManager.getDefaultBirthdayRingtone(this), systemDefault)
        } else {
            listOf(systemDefault)
        }
    }

    override fun queryRingtones(result: (List<RingtoneInfo>) -> Unit) =
        RingtoneAcquireManager.queryAllAlarmRingtones(this, result)

    override fun getSavedIndex(): Int = SharedPrefUtils.getAlarmRingtoneType(isBirthday)

    override fun saveIndex(index: Int) = SharedPrefUtils.setAlarmRingtoneType(this, index, isBirthday)
}
