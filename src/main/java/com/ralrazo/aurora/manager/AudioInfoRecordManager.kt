package com.ralrazo.aurora.manager

import android.app.Activity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AudioInfo
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import intent.StringUtils

/**
 * Stores lists of AudioInfo as JSON strings in shared preferences, one list per key.
 */
object AudioInfoRecordManager {
    /**
     * A null key, missing or empty value, or unreadable JSON all give an empty list, because the
     * exception is caught.
     */
    fun getDataList(key: String?): List<AudioInfo> {
        return try {
            SharedPrefUtils.getStringValue(key!!)?.let {
                if (!StringUtils.isEmpty(it)) {
                    Gson().fromJson(
                        it,
                        object : TypeToken<List<AudioInfo>>() {}.type
                    )
                } else {
                    arrayListOf()
                }
            } ?: arrayListOf()
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    /**
     * Adds data to the list, or replaces the matching entry if one is found by equals. updateTime
     * is set first, so it is part of what gets stored.
     */
    fun saveData(key: String?, data: AudioInfo?) {
        if (data != null) {
            try {
                data.updateTime = System.currentTimeMillis()
                val list =
                    SharedPrefUtils.getStringValue(key!!)?.let {
                        if (!StringUtils.isEmpty(it)) {
                            Gson().fromJson<MutableList<AudioInfo>>(
                                it,
                                object : TypeToken<List<AudioInfo>>() {}.type
                            )
                        } else {
                            null
                        }
                    }?.let {
                        // On a match, the stored entry takes data's values through copyData and
                        // keeps its position in the list.
                        if (it.indexOf(data) != -1) {
                            val index = it.indexOf(data)
                            it[index].copyData(data)
                        } else {
                            it.add(data)
                        }
                        it
                    } ?: mutableListOf(data)

                SharedPrefUtils.putString(key, Gson().toJson(list, object : TypeToken<List<AudioInfo>>() {}.type))
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    /**
     * Removes every stored entry equal to data. Nothing happens when data is null or nothing is
     * stored under the key.
     */
    fun deleteData(activity: Activity?, key: String, data: AudioInfo?, ringtone: Boolean) {
        if (data != null) {
            try {
                SharedPrefUtils.getStringValue(key)?.let {
                    if (!StringUtils.isEmpty(it)) {
                        Gson().fromJson<MutableList<AudioInfo>>(
                            it,
                            object : TypeToken<List<AudioInfo>>() {}.type
                        )
                    } else {
                        null
                    }
                }?.let {
                    val list = mutableListOf<AudioInfo>()
                    it.forEach {
                        if (data != it) {
                            list.add(it)
                        }
                    }
                    SharedPrefUtils.putString(key, Gson().toJson(list, object : TypeToken<List<AudioInfo>>() {}.type))

                    // Reset settings that still point at the deleted custom audio
                    if (SharedPrefUtils.getRingtoneType(ringtone) == -2 &&
                        data.createTime == SharedPrefUtils.getReminderAudioCreateTime()
                    ) {
                        SharedPrefUtils.setReminderAudioCreateTime(-1L)
                        SharedPrefUtils.setReminderAudioType(activity, 0, ringtone)
                    }
                    // Applies the same reset to the alarm audio setting.
                    if (SharedPrefUtils.getAlarmRingtoneType(ringtone) == -2 &&
                        data.createTime == SharedPrefUtils.getAlarmAudioCreateTime()
                    ) {
                        SharedPrefUtils.setAlarmAudioCreateTime(-1L)
                        SharedPrefUtils.setAlarmAudioType(activity, 0, ringtone)
                    }
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

}
