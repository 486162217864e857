package util

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Whether the app may draw over other apps (the events assistant's floating window).
 */
object OverlayPermissionHelper {

    /** True when the system lets this app add overlay windows; always true before Android 6. */
    fun canDrawOverlays(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true

    /** The same check under the name the floating control's state uses. */
    fun hasPermission(context: Context): Boolean = canDrawOverlays(context)
}
