package com.ralrazo.aurora.utils

import android.content.Context
import android.media.RingtoneManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Ringtone

class RingtoneHelper(
    private val context: Context
) {

    private val notificationRingtones: MutableList<Ringtone> = mutableListOf()
    private val alarmRingtones: MutableList<Ringtone> = mutableListOf()

    private fun queryRingtones(context: Context, type: Int): Collection<Ringtone> {
        val ringtones = mutableListOf<Ringtone>()
        val manager = RingtoneManager(context)
        manager.setType(type)
        val cursor = manager.cursor
        cursor.use {
            while (it.moveToNext()) {
                // A failure on one row drops only that ringtone; the rest of the cursor is still
                // read.
                try {
                    val uri = manager.getRingtoneUri(it.position)
                    val name = it.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                    // The cursor position is kept as the ringtone's index, matching the position
                    // passed to getRingtoneUri.
                    val ringtone = Ringtone(it.position, uri, name)
                    ringtones.add(ringtone)
                } catch (_: Exception) {
                    // Skip entries that cannot be read
                }
            }
        }
        return ringtones
    }

    fun loadRingtones(
        type: Int,
        callback: (List<Ringtone>) -> Unit
    ) {
        // Query in the background, deliver the cached list on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Only notification and alarm types are handled; any other type launches the coroutine
            // but never calls back.
            when (type) {
                RingtoneManager.TYPE_NOTIFICATION -> {
                    // Only an empty cache triggers a query, so the list is filled once and reused;
                    // a query that returned nothing is repeated on every call.
                    if (notificationRingtones.isEmpty()) {
                        val ringtones = queryRingtones(context, type)
                        notificationRingtones.addAll(ringtones)
                    }
                    withContext(Dispatchers.Main) {
                        // The cached mutable list itself is passed, so later additions show
                        // through to anything that kept it.
                        callback(notificationRingtones)
                    }
                }

                RingtoneManager.TYPE_ALARM -> {
                    if (alarmRingtones.isEmpty()) {
                        val ringtones = queryRingtones(context, type)
                        alarmRingtones.addAll(ringtones)
                    }
                    withContext(Dispatchers.Main) {
                        callback(alarmRingtones)
                    }
                }
            }
        }
    }

}
