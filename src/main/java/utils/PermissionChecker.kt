package utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Reminders are only useful when the app may post notifications: from Android 13 that is a
 * runtime permission, which is asked for when it is missing.
 */
object PermissionChecker {

    private const val REQUEST_NOTIFICATIONS = 0x4e4f

    /** True when notifications may be posted; otherwise asks for the permission and returns false. */
    @JvmStatic
    fun check(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        return false
    }
}
