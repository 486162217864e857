package com.ralrazo.aurora.utils

import com.google.gson.Gson
import com.ralrazo.aurora.model.AudioInfo

/*
 * The audio a reminder or alarm plays when its ringtone type is -1 (a picked audio file) or -2 (a
 * recording), kept as JSON in the app preferences, per kind (alarm or notification) and, for picked
 * files, per birthday or other reminders.
 */

private fun audioOf(key: String): AudioInfo? = try {
    SharedPrefUtils.getStringValue(key)?.let { Gson().fromJson(it, AudioInfo::class.java) }
} catch (e: Exception) {
    null
}

private fun customKey(alarm: Boolean, birthday: Boolean) =
    (if (alarm) "alarm" else "reminder") + (if (birthday) "_birthday" else "") + "_custom_audio"

fun SharedPrefUtils.getAlarmAudio(birthday: Boolean): AudioInfo? = audioOf(customKey(true, birthday))

fun SharedPrefUtils.setAlarmAudio(info: AudioInfo?, birthday: Boolean) =
    putString(customKey(true, birthday), info?.let { Gson().toJson(it) })

fun SharedPrefUtils.getRingtoneAudio(birthday: Boolean): AudioInfo? = audioOf(customKey(false, birthday))

fun SharedPrefUtils.setRingtoneAudio(info: AudioInfo?, birthday: Boolean) =
    putString(customKey(false, birthday), info?.let { Gson().toJson(it) })

fun SharedPrefUtils.getAlarmCustomAudio(birthday: Boolean): AudioInfo? = getAlarmAudio(birthday)

fun SharedPrefUtils.getNotificationCustomAudio(birthday: Boolean): AudioInfo? = getRingtoneAudio(birthday)

fun SharedPrefUtils.getAlarmLocalAudio(): AudioInfo? = audioOf("alarm_local_audio")

fun SharedPrefUtils.getNotificationLocalAudio(): AudioInfo? = audioOf("reminder_local_audio")
