package intent

import androidx.annotation.ColorInt
import java.util.Locale

/**
 * Colour helpers. Alphas are given in percent (0..100) and replace the colour's own alpha; hex
 * strings are "#AARRGGBB", which Color.parseColor and the skin descriptors read back.
 */
object ColorUtils {

    /** The colour with its alpha set to [percent] of fully opaque, clamped to 0..100. */
    @JvmStatic
    @ColorInt
    fun withAlpha(@ColorInt color: Int, percent: Int): Int {
        val alpha = Math.round(percent.coerceIn(0, 100) * 255 / 100f)
        return (color and 0x00FFFFFF) or (alpha shl 24)
    }

    @JvmStatic
    fun applyAlpha(@ColorInt color: Int, percent: Int): Int = withAlpha(color, percent)

    @JvmStatic
    fun applyAlphaPercent(@ColorInt color: Int, percent: Int): Int = withAlpha(color, percent)

    @JvmStatic
    fun withAlphaPercent(@ColorInt color: Int, percent: Int): Int = withAlpha(color, percent)

    @JvmStatic
    fun getShade(@ColorInt color: Int, percent: Int): Int = withAlpha(color, percent)

    @JvmStatic
    fun getHexString(@ColorInt color: Int): String = String.format(Locale.US, "#%08X", color)

    @JvmStatic
    fun toHexColor(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun toColorString(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun formatColor(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun colorToHex(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun toHex(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun colorToString(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun showColorHex(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun toHexString(@ColorInt color: Int): String = getHexString(color)

    @JvmStatic
    fun colorHex(@ColorInt color: Int): String = getHexString(color)
}
