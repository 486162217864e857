package font

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/**
 * Loads bundled fonts; null when the font cannot be loaded (callers fall back to a default).
 */
object FontUtils {

    @JvmStatic
    fun getFont(context: Context, @FontRes fontRes: Int): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun getTypeface(context: Context, @FontRes fontRes: Int): Typeface? = getFont(context, fontRes)
}
