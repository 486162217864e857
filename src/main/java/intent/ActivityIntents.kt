package intent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Starting other screens and apps. Every start is guarded: when nothing handles the intent the call
 * returns false (or does nothing) instead of throwing.
 */
object ActivityIntents {

    /** The activity exists and is neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /** Whether a dialog can be shown over [activity]: the same test as [isActivityAlive]. */
    @JvmStatic
    fun canResolveIntent(activity: Activity?): Boolean = isActivityAlive(activity)

    /** Some installed activity handles [intent]. */
    @JvmStatic
    fun canResolve(context: Context, intent: Intent?): Boolean =
        intent != null && intent.resolveActivity(context.packageManager) != null

    @JvmStatic
    fun startActivitySafely(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    @JvmStatic
    fun openUrl(context: Context?, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens [uri] (a market:// or Play Store link) in the Play Store app, or in a browser when the
     * store is not installed.
     */
    @JvmStatic
    fun openInPlayStore(context: Context?, uri: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.android.vending")
        if (startActivitySafely(context, intent)) return true
        return openUrl(context, uri)
    }

    /** This app's page in the system settings. */
    @JvmStatic
    fun openAppSettings(context: Context?): Boolean {
        if (context == null) return false
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        return startActivitySafely(context, intent)
    }

    /** Shows [hintRes] (what to grant) as a toast, then opens this app's settings page. */
    @JvmStatic
    fun openAppSettings(context: Context?, @StringRes hintRes: Int): Boolean {
        if (context == null) return false
        Toast.makeText(context, hintRes, Toast.LENGTH_LONG).show()
        return openAppSettings(context)
    }

    @JvmStatic
    fun openPermissionSettings(context: Context?, @StringRes hintRes: Int): Boolean = openAppSettings(context, hintRes)

    /** The app's notification settings (API 26+), else its settings page. */
    @JvmStatic
    fun openNotificationSettings(context: Context?): Boolean {
        if (context == null) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (startActivitySafely(context, intent)) return true
        }
        return openAppSettings(context)
    }

    /** The "display over other apps" permission page for this app. */
    @JvmStatic
    fun openOverlaySettings(context: Context?): Boolean {
        if (context == null) return false
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        return startActivitySafely(context, intent) || openAppSettings(context)
    }
}

fun Context.openUrl(url: String?): Boolean = ActivityIntents.openUrl(this, url)
