package intent

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * PendingIntent flags and receiver registration that satisfy every API level the app runs on:
 * pending intents are immutable (required from API 31) and replace their extras on update.
 */
object PendingIntentFlags {

    @JvmStatic
    fun defaultFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    @JvmStatic
    fun getFlags(): Int = defaultFlags()

    @JvmStatic
    fun flags(): Int = defaultFlags()

    /**
     * Registers a receiver for broadcasts sent by the system or this app (not exported to other
     * apps, which API 33 requires to be stated).
     */
    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
