package com.ralrazo.aurora.view

import android.app.AlarmManager
import android.content.Context
import android.os.Build

/**
 * Tells [onResult] whether the app may schedule exact alarms, which full-screen alarm reminders
 * need; before Android 12 it always may.
 */
fun checkAlarmPermission(context: Context, onResult: (Boolean) -> Unit) {
    val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.canScheduleExactAlarms() ?: false
    } else {
        true
    }
    onResult(granted)
}
