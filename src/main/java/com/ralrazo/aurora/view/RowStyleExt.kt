package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Color
import android.widget.RemoteViews
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ColorUtils
import app.recycler.ViewHelperHolder

/*
 * The colour and letter-spacing helpers of agenda and widget rows (split from ViewExtKt.kt, whose
 * other helpers open dialogs and screens, so rows can be drawn without them).
 */

// 颜色调整结果缓存
private val colorCache = HashMap<Int, Int>()

/**
 * 将 RemoteViews 中指定控件的字间距调整为 tight
 */
fun RemoteViews.setTightLetterSpacing(vararg viewIds: Int) {
    viewIds.forEach {
        setFloat(it, "setLetterSpacing", -0.02f)
    }
}

/**
 * 根据亮度调整颜色：较亮的颜色变暗，较暗的颜色变亮，结果会被缓存
 */
fun getAdjustedColor(color: Int): Int {
    // The cache is keyed by the input color and is never cleared, so it holds one entry for each
    // distinct color ever passed in.
    val cached = colorCache[color]
    if (cached == null) {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val hsv = floatArrayOf(0f, 0f, 0f)
        // Only the RGB channels are read, and HSVToColor returns an opaque color, so any alpha in
        // the input is dropped from the result.
        Color.RGBToHSV(red, green, blue, hsv)
        val value = hsv[2]
        val adjusted: Int
        // Bright colors (value >= 0.6) are darkened, by 0.15 when red is the strongest channel and
        // by 0.1 otherwise. For example, value 0.8 on a red-dominant color becomes 0.65. Darker
        // colors are raised by 0.1, so 0.5 becomes 0.6.
        if (value >= 0.6f) {
            hsv[2] = value - if (red > green && red > blue) 0.15f else 0.1f
            adjusted = Color.HSVToColor(hsv)
        } else {
            hsv[2] = value + 0.1f
            adjusted = Color.HSVToColor(hsv)
        }
        colorCache[color] = adjusted
        return adjusted
    }
    return cached
}

/**
 * 将 TextView 的字间距调整为 tight
 */
fun TextView.setTightLetterSpacing() {
    letterSpacing = -0.02f
}

/**
 * 获取文字颜色（60%透明度）
 */
fun getThemeTextColor(context: Context, isBgDark: Boolean?): Int {
    // Skin 1 always gives white at 60% and ignores isBgDark. With any other skin, a null isBgDark
    // falls back to the skin's own text color.
    val textColor: Int = if (SharedPrefUtils.getBgSkin() == 1) {
        ColorUtils.withAlpha(Color.WHITE, 60)
    } else {
        if (isBgDark == null) {
            SkinHelper.getTextColor(context, 60)
        } else {
            ColorUtils.withAlpha(if (isBgDark) Color.WHITE else Color.BLACK, 60)
        }
    }
    return textColor
}

/**
 * 将指定 TextViews 的字间距调整为 tight
 *
 * @param viewIds 需要处理的 TextView id
 */
fun ViewHelperHolder.setTightLetterSpacingForViews(vararg viewIds: Int) {
    viewIds.forEach { id ->
        val v = findView(id) as TextView?
        if (v != null) {
            v.setTightLetterSpacing()
        }
    }
}

fun getColorOrDefault(defaultColor: Int, color: Int?): Int {
    return getAdjustedColor(color ?: defaultColor)
}

/**
 * The colour bar of an agenda row: the event's own colour, else its calendar's, at the bar's
 * alpha; with checkDefaultColor the colour is first adjusted like getColorOrDefault does.
 */
fun getBarColor(isLight: Boolean, isNewSkin: Boolean, eventColor: Int, eventCustomColor: Int?, checkDefaultColor: Boolean): Int {
    val color = if (checkDefaultColor) getColorOrDefault(eventColor, eventCustomColor) else eventCustomColor ?: eventColor
    return ColorUtils.withAlpha(color, getCategoryAlpha(isLight, false))
}

/** The background of an agenda row: its event colour at getCategoryBgAlpha. */
fun getBgColor(isLight: Boolean, isNewSkin: Boolean, eventColor: Int, eventCustomColor: Int?): Int {
    return ColorUtils.withAlpha(
        eventCustomColor ?: eventColor,
        getCategoryBgAlpha(isLight, false, eventCustomColor != null)
    )
}

/**
 * The colour an agenda row's text is tinted with: on a dark list of the new skins the colour mixed
 * for dark lists when one is given, else the row's colour.
 */
fun getTintColor(isLight: Boolean, isNewSkin: Boolean, color: Int, darkMixedColor: Int?): Int {
    return if (!isLight && isNewSkin && darkMixedColor != null) darkMixedColor else color
}

fun RemoteViews.setRippleOvalBackground(widgetId: IntArray, isDark: Boolean) {
    // A dark widget uses the light ripple and a light widget uses the dark ripple, so the ripple
    // contrasts with the background.
    if (isDark) {
        widgetId.forEach {
            setInt(it, "setBackgroundResource", R.drawable.ripple_oval_light)
        }
    } else {
        widgetId.forEach {
            setInt(it, "setBackgroundResource", R.drawable.ripple_oval_dark)
        }
    }
}
