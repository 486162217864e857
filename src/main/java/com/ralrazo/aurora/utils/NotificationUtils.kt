package com.ralrazo.aurora.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.reminder.FullIntentPendingIntents

/**
 * Deletes every notification channel once, the first time the stored channel version is not 1; the
 * version is written before deleting, so a failure midway is reported and never retried.
 */
fun resetNotificationChannels(context: Context) {
    try {
        val channelVersion = SharedPrefUtils.getNotificationChannelVersion()
        if (channelVersion != 1L) {
            SharedPrefUtils.setNotificationChannelVersion(1)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
            notificationManager.notificationChannels.forEach { channel ->
                notificationManager.deleteNotificationChannel(channel.id)
            }
        }
    } catch (e: Exception) {
        DataReportUtils.reportError(e)
    }
}

fun getAlarmManager(context: Context?): AlarmManager? {
    return context?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
}

fun getNotificationManager(context: Context?): NotificationManager? {
    return context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}

fun getDefaultFullScreenIntent(context: Context): PendingIntent {
    return FullIntentPendingIntents.createFullIntentPendingIntent(context)
}

/**
 * On Android 14 and later the full-screen intent is set only when the system still grants it;
 * below 14 it is always set.
 */
fun NotificationCompat.Builder.applyFullScreenIntent(context: Context, notificationManager: NotificationManager, fullPendingIntent: PendingIntent = getDefaultFullScreenIntent(context)) {// 全屏 intent
    try {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            setFullScreenIntent(fullPendingIntent, true)
        } else if (notificationManager.canUseFullScreenIntent()) {
            setFullScreenIntent(fullPendingIntent, true)
        }
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

/**
 * Recolours only the first ForegroundColorSpan found in the string resource, keeping its range;
 * text with no such span is returned uncoloured, and any failure returns the text unchanged.
 */
fun setSpanColor(context: Context, @StringRes resId: Int, @ColorInt color: Int): CharSequence {
    val text = SpannableString(context.getText(resId))
    try {
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        if (spans.isNotEmpty()) {
            val span = spans[0] // 获取第一个ForegroundColorSpan
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span) // 移除原来的颜色Span
            val newSpan = ForegroundColorSpan(color)
            text.setSpan(newSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    } catch (e: Exception) {
    }
    return text
}

/** Attaches the default full-screen intent, as [applyFullScreenIntent] does. */
fun NotificationCompat.Builder.setFullScreenIntent(context: Context, notificationManager: NotificationManager) {
    applyFullScreenIntent(context, notificationManager)
}

/**
 * The helpers above under the names callers reach them by.
 */
object NotificationUtils {
    @JvmStatic
    fun getAlarmManager(context: Context?): AlarmManager? = com.ralrazo.aurora.utils.getAlarmManager(context)

    @JvmStatic
    fun getNotificationManager(context: Context?): NotificationManager? =
        com.ralrazo.aurora.utils.getNotificationManager(context)

    @JvmStatic
    fun setFullScreenIntent(builder: NotificationCompat.Builder, context: Context, notificationManager: NotificationManager) {
        builder.applyFullScreenIntent(context, notificationManager)
    }

    @JvmStatic
    fun setSpanColor(context: Context, @StringRes resId: Int, @ColorInt color: Int): CharSequence =
        com.ralrazo.aurora.utils.setSpanColor(context, resId, color)

    @JvmStatic
    fun getColoredText(context: Context, @StringRes resId: Int, @ColorInt color: Int): CharSequence =
        setSpanColor(context, resId, color)
}
