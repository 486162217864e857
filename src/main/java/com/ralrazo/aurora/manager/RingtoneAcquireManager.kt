package com.ralrazo.aurora.manager

import android.content.ContentResolver
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.getAlarmCustomAudio
import com.ralrazo.aurora.utils.getAlarmLocalAudio
import com.ralrazo.aurora.utils.getNotificationCustomAudio
import com.ralrazo.aurora.utils.getNotificationLocalAudio
import java.io.File
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.calendar.model.RingtoneInfo

object RingtoneAcquireManager {

    private val alarmRingtoneList = Collections.synchronizedList(mutableListOf<RingtoneInfo>())
    private val notificationRingtoneList =
        Collections.synchronizedList(mutableListOf<RingtoneInfo>())

    @JvmStatic
    fun getCalendarDefaultRingtone(context: Context): RingtoneInfo {
        // The uri points at a raw resource inside this package, so it always resolves while the
        // app is installed.
        val item = RingtoneInfo(
            -100,
            "android.resource://${context.packageName}/${R.raw.alarm_default}".toUri(),
            R.string.setting_lan_calendar_default,
            5
        )
        return item
    }

    @JvmStatic
    fun getDefaultBirthdayRingtone(context: Context): RingtoneInfo {
        val item = RingtoneInfo(
            0,
            "android.resource://${context.packageName}/${R.raw.alarm_birthday}".toUri(),
            R.string.birthday_default,
            RingtoneManager.TYPE_ALARM
        )
        return item
    }

    @JvmStatic
    fun getBirthdayAlarmRingtone(context: Context): RingtoneInfo {
        val item = RingtoneInfo(
            -101,
            "android.resource://${context.packageName}/${R.raw.notification_birthday}".toUri(),
            R.string.birthday_default,
            5
        )
        return item
    }

    @JvmStatic
    fun getSystemNotificationRingtone(context: Context): RingtoneInfo {
        // The uri is the platform default alias, not a specific tone, so it follows whatever the
        // user sets in system settings.
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val item = RingtoneInfo(
            0,
            ringtoneUri,
            R.string.setting_lan_system_default,
            5
        )
        return item
    }

    @JvmStatic
    fun getSystemAlarmRingtone(context: Context): RingtoneInfo {
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val item = RingtoneInfo(
            0,
            ringtoneUri,
            R.string.setting_lan_system_default,
            RingtoneManager.TYPE_ALARM
        )
        return item
    }

    /** Returns the system notification ringtone at [index] - 1, or the system default. */
    @JvmStatic
    fun getNotificationRingtoneOrDefault(context: Context, index: Int): RingtoneInfo {
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Positions are offset by one, so an index of 0 or below always yields the system default.
        // The returned entry keeps the requested index rather than a resolved position.
        if (index > 0) {
            val ringtone = getNotificationRingtone(context, index - 1)
            if (ringtone != null) return ringtone
        }
        return RingtoneInfo(
            index,
            ringtoneUri,
            R.string.setting_lan_system_default,
            5
        )
    }

    /**
     * Answers at once with a copy of the cached list when it is filled. Otherwise it loads on
     * Dispatchers.Default and delivers the result on the main thread, so the callback may run
     * either synchronously or later.
     */
    @JvmStatic
    @Synchronized
    fun queryAllAlarmRingtones(context: Context?, result: ((List<RingtoneInfo>) -> Unit)) {
        if (alarmRingtoneList.isNotEmpty()) {
            // The copy keeps the caller from mutating the shared cache.
            result(ArrayList(alarmRingtoneList))
        } else {
            CoroutineScope(Dispatchers.Default).launch {
                val ringtones = loadRingtoneList(context, RingtoneManager.TYPE_ALARM)
                withContext(Dispatchers.Main) {
                    result(ArrayList(ringtones))
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun queryAllNotificationRingtones(context: Context?, result: ((List<RingtoneInfo>) -> Unit)) {
        if (notificationRingtoneList.isNotEmpty()) {
            result(ArrayList(notificationRingtoneList))
        } else {
            CoroutineScope(Dispatchers.Default).launch {
                val ringtones =
                    loadRingtoneList(context, RingtoneManager.TYPE_NOTIFICATION)
                withContext(Dispatchers.Main) {
                    result(ArrayList(ringtones))
                }
            }
        }
    }

    @JvmStatic
    fun getAlarmRingtone(context: Context?, position: Int): RingtoneInfo? {
        val ringtone = getRingtoneByIndex(context, RingtoneManager.TYPE_ALARM, position)
        return ringtone
    }

    @JvmStatic
    fun getNotificationRingtone(context: Context?, position: Int): RingtoneInfo? {
        val ringtone = getRingtoneByIndex(context, RingtoneManager.TYPE_NOTIFICATION, position)
        return ringtone
    }

    /**
     * Positions already in the cached list are served from memory. Otherwise a fresh
     * RingtoneManager cursor is queried at that position, and the result is not added to the
     * cache. Any failure yields null, so callers must supply their own fallback.
     */
    @JvmStatic
    private fun getRingtoneByIndex(context: Context?, type: Int, index: Int): RingtoneInfo? {
        try {
            val list = if (type == RingtoneManager.TYPE_ALARM) {
                alarmRingtoneList
            } else {
                notificationRingtoneList
            }
            // The range check keeps a negative or stale index from throwing on the list. Such an
            // index falls through to the live cursor, which returns null when it cannot move to
            // that position.
            if (index in 0 until list.size) {
                return list[index]
            } else {
                // Without a context no RingtoneManager can be built, so an index outside the cache
                // cannot be resolved.
                if (context == null) return null
                val ringtoneManager = RingtoneManager(context)
                ringtoneManager.setType(type)
                try {
                    // `use` closes the cursor on every return path, including the early returns
                    // inside the block.
                    ringtoneManager.cursor.use {
                        if (it.moveToPosition(index)) {
                            return RingtoneInfo(
                                it.position,
                                ringtoneManager.getRingtoneUri(it.position),
                                it.getString(1),
                                5
                            )
                        } else {
                            return null
                        }
                    }
                } catch (e: Exception) {
                    return null
                }
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(RuntimeException("sysAlarmRingtoneByIndex single ", e))
        }
        return null
    }

    @JvmStatic
    fun getSavedRingtone(context: Context?, type: Boolean): RingtoneInfo {
        val systemAlarmRingtoneIndex = SharedPrefUtils.getAlarmRingtoneType(type)
        val ringtoneUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // For the true type, saved indices 0 and 1 are reserved, so system alarm positions start
        // at 2; for false only 0 is reserved. Example: a saved index of 3 with type true reads
        // alarm position 1.
        return if ((type && systemAlarmRingtoneIndex >= 2) || (!type && systemAlarmRingtoneIndex >= 1)) {
            val ringtone =
                getAlarmRingtone(context, systemAlarmRingtoneIndex - if (type) 2 else 1)
            if (ringtone != null) {
                ringtone
            } else {
                RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    ringtoneUri,
                    R.string.setting_lan_system_default,
                    RingtoneManager.TYPE_ALARM
                )
            }
        } else if (systemAlarmRingtoneIndex == -1) {
            // -1 reads the custom audio stored for this type. A missing record, an unparsable uri
            // or any exception falls back to the system default alarm uri, and the saved index is
            // kept.
            try {
                val data = SharedPrefUtils.getAlarmCustomAudio(type) ?: return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    ringtoneUri,
                    R.string.setting_lan_system_default,
                    RingtoneManager.TYPE_ALARM
                )

                var uri = data.parseUri()
                if (uri == null) {
                    return RingtoneInfo(
                        systemAlarmRingtoneIndex,
                        ringtoneUri,
                        R.string.setting_lan_system_default,
                        RingtoneManager.TYPE_ALARM
                    )
                }

                return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    uri,
                    data.title,
                    RingtoneManager.TYPE_ALARM,
                    createTime = data.createTime
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    ringtoneUri,
                    R.string.setting_lan_system_default,
                    RingtoneManager.TYPE_ALARM
                )
            }
        } else if (systemAlarmRingtoneIndex == -2) {
            // -2 reads local audio, which is not keyed by type, and applies the same fallbacks as
            // the custom branch.
            try {
                val data = SharedPrefUtils.getAlarmLocalAudio() ?: return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    ringtoneUri,
                    R.string.setting_lan_system_default,
                    RingtoneManager.TYPE_ALARM
                )

                var uri = data.parseUri()
                if (uri == null) {
                    return RingtoneInfo(
                        systemAlarmRingtoneIndex,
                        ringtoneUri,
                        R.string.setting_lan_system_default,
                        RingtoneManager.TYPE_ALARM
                    )
                }

                return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    uri,
                    data.title,
                    RingtoneManager.TYPE_ALARM,
                    createTime = data.createTime
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return RingtoneInfo(
                    systemAlarmRingtoneIndex,
                    ringtoneUri,
                    R.string.setting_lan_system_default,
                    RingtoneManager.TYPE_ALARM
                )
            }
        } else if (type && systemAlarmRingtoneIndex == 0 && context != null) {
            getDefaultBirthdayRingtone(context)
        } else {
            RingtoneInfo(
                systemAlarmRingtoneIndex,
                ringtoneUri,
                R.string.setting_lan_system_default,
                RingtoneManager.TYPE_ALARM
            )
        }
    }

    @JvmStatic
    fun resolveSavedRingtone(context: Context, type: Boolean): RingtoneInfo {
        val index = SharedPrefUtils.getRingtoneType(type)
        // A saved index of N greater than 0 maps to notification position N - 1, so 0 is left for
        // the system default. Example: 1 maps to the first system tone.
        if (index > 0) {
            val ringtone = getNotificationRingtone(context, index - 1)
            if (ringtone != null) return ringtone
        } else if (index == -1) {
            try {
                val data = SharedPrefUtils.getNotificationCustomAudio(type) ?: return getSystemNotificationRingtone(
                    context
                )

                var uri = data.parseUri()
                if (uri == null) return getSystemNotificationRingtone(context)

                return RingtoneInfo(
                    index,
                    uri,
                    data.title,
                    5,
                    createTime = data.createTime
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return getSystemNotificationRingtone(context)
            }
        } else if (index == -2) {
            try {
                val data = SharedPrefUtils.getNotificationLocalAudio() ?: return getSystemNotificationRingtone(
                    context
                )

                var uri = data.parseUri()
                if (uri == null) return getSystemNotificationRingtone(context)

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (uri.scheme == ContentResolver.SCHEME_FILE) {
                            val path = uri.path
                            if (path != null) {
                                uri = FileProvider.getUriForFile(
                                    context,
                                    "calendar.agenda.calendarplanner.agendaplanner.provider",
                                    File(path)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }

                return RingtoneInfo(
                    index,
                    uri,
                    data.title,
                    5,
                    createTime = data.createTime
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return getSystemNotificationRingtone(context)
            }
        } else if (index == -100) {
            return getCalendarDefaultRingtone(context)
        } else if (index == -101) {
            return getBirthdayAlarmRingtone(context)
        }
        // Zero and any unrecognised value fall back to the system notification default, as does a
        // positive index whose position cannot be resolved.
        return getSystemNotificationRingtone(context)
    }

    /**
     * Fills the shared list for the given type only while it is empty, so concurrent first loads
     * do not add duplicate entries. Any type other than TYPE_ALARM uses the notification list.
     */
    private fun loadRingtoneList(
        context: Context?,
        type: Int
    ): MutableList<RingtoneInfo> {
        // Locks on the object itself, the same monitor as the @Synchronized query methods. A query
        // made while a load is running therefore waits and then sees the filled list.
        synchronized(this) {
            val list = if (type == RingtoneManager.TYPE_ALARM) {
                alarmRingtoneList
            } else {
                notificationRingtoneList
            }
            if (list.size > 0) {
                return list
            } else {
                try {
                    val ringtoneManager = RingtoneManager(context)
                    ringtoneManager.setType(type)
                    ringtoneManager.cursor.use {
                        if (it.moveToFirst()) {
                            do {
                                try {
                                    // The entry index is the cursor position. This keeps it
                                    // consistent with getRingtoneByIndex, which moves the cursor
                                    // to the same position.
                                    val item = RingtoneInfo(
                                        it.position,
                                        ringtoneManager.getRingtoneUri(it.position),
                                        it.getString(1),
                                        5
                                    )
                                    list.add(item)
                                } catch (e: Exception) {
                                    // entries that cannot be read are skipped
                                }
                            } while (it.moveToNext())
                        }
                    }
                    // A failure partway through keeps whatever entries were already added. A later
                    // call will not reload while the list is non-empty.
                    return list
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
            return list
        }
    }
}
