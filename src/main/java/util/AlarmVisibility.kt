package util

import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Whether the full-screen alarm options apply on this device: from Android 14 the app needs the
 * full-screen intent permission, before that every device may show them.
 */
fun isAlarmVisible(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
    val manager = context.getSystemService(NotificationManager::class.java) ?: return false
    return manager.canUseFullScreenIntent()
}
