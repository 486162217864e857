package app.reminder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.ralrazo.aurora.widget.FullIntentActivity
import intent.PendingIntentFlags

/**
 * Utility for creating a PendingIntent that launches FullIntentActivity.
 */
object FullIntentPendingIntents {
    fun createFullIntentPendingIntent(context: Context): PendingIntent {
        val activityIntent = Intent(context, FullIntentActivity::class.java)
        // Fixed request code: every call returns the same PendingIntent slot, and the flags decide
        // whether an existing one is updated or reused.
        val code = 98000
        return PendingIntent.getActivity(
            context,
            code,
            activityIntent,
            pendingIntentFlags
        )
    }

    val pendingIntentFlags: Int
        get() = PendingIntentFlags.defaultFlags()
}
