package utils

import android.os.Build

/**
 * Drawing behind a transparent navigation bar and padding by its insets is used from Android 10,
 * where the system keeps the navigation bar readable over app content.
 */
object EdgeToEdgeUtils {
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
