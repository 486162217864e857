package intent

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.core.text.TextUtilsCompat
import java.util.Locale

/**
 * dp/sp to pixel conversions and screen queries. All of them read the system display metrics, so no
 * context is needed; Int results are rounded to the nearest pixel.
 */
object DensityUtils {

    private val metrics get() = Resources.getSystem().displayMetrics

    private fun round(px: Float): Int = (px + if (px >= 0f) 0.5f else -0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = round(dp * metrics.density)

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * metrics.density

    @JvmStatic
    fun dp(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dp(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun dpInt(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPxInt(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPxInt(dp: Float): Int = round(dpToPx(dp))

    @JvmStatic
    fun dpFloat(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun dpToPxFloat(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun toPixels(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun sp(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)

    @JvmStatic
    fun spToPx(sp: Float): Float = sp(sp)

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    /** Size of the small decorative icons drawn in animations. */
    @JvmStatic
    fun iconSize(): Int = dpToPx(24)

    /** Distance an animated item travels: the full screen height. */
    @JvmStatic
    fun animDistance(): Float = getScreenHeight().toFloat()

    /**
     * With a view, its resolved layout direction; with null, the direction of the default locale.
     */
    @JvmStatic
    fun isRtl(view: View?): Boolean =
        if (view != null) view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        else TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isLayoutRtl(view: View?): Boolean = isRtl(view)

    /** A tablet has a smallest screen width of at least 600dp. */
    @JvmStatic
    fun isTablet(context: Context?): Boolean =
        (context?.resources ?: Resources.getSystem()).configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isPad(context: Context?): Boolean = isTablet(context)

    @JvmStatic
    fun isLargeScreen(context: Context?): Boolean = isTablet(context)

    /** Wide: the current width is at least 600dp (a tablet, or a phone in landscape). */
    @JvmStatic
    fun isWideScreen(context: Context?): Boolean =
        (context?.resources ?: Resources.getSystem()).configuration.screenWidthDp >= 600
}

/** This many dp in pixels. */
val Int.dp: Int get() = DensityUtils.dpToPx(this)

fun Int.dpToPx(): Int = DensityUtils.dpToPx(this)

fun getDisplayWidth(): Int = DensityUtils.getScreenWidth()

fun getDisplayHeight(): Int = DensityUtils.getScreenHeight()
