package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.lorberio.resimpl.skin.SkinHelper

/**
 * Colours of an event row: a light tint of the event colour behind it, the full colour for its
 * bar and the title and time texts, all faded for events that are no longer active.
 */
object EventColorUtils {

    private const val DEFAULT_EVENT_COLOR = 0xFF5B8DEF.toInt()

    /** The event's own colour (from the palette or its calendar); the default blue without one. */
    private fun baseColor(isColorPalette: Boolean, colorPalette: Int?): Int = colorPalette ?: DEFAULT_EVENT_COLOR

    /** The tint behind the row: stronger on dark skins ([needLightText]) so it stays visible. */
    @JvmStatic
    fun getEventBgColor(needLightText: Boolean, isActive: Boolean, isColorPalette: Boolean, colorPalette: Int?): Int {
        val alpha = when {
            !isActive -> 0x14
            needLightText -> 0x40
            else -> 0x26
        }
        return ColorUtils.setAlphaComponent(baseColor(isColorPalette, colorPalette), alpha)
    }

    /** The event colour itself, or its tint when [isBgColor]; faded when not active. */
    @JvmStatic
    fun getEventContentColor(needLightText: Boolean, isActive: Boolean, isColorPalette: Boolean, colorPalette: Int?, isBgColor: Boolean): Int {
        if (isBgColor) return getEventBgColor(needLightText, isActive, isColorPalette, colorPalette)
        val color = baseColor(isColorPalette, colorPalette)
        return if (isActive) color else ColorUtils.setAlphaComponent(color, 0x61)
    }

    /** Title text: light on dark skins, else dark, at the emphasis of an active or past event. */
    @JvmStatic
    fun getEventTitleColor(needLightText: Boolean, isActive: Boolean, textColor: Int): Int {
        val base = if (needLightText) Color.WHITE else ColorUtils.blendARGB(Color.BLACK, textColor, 0.2f)
        return ColorUtils.setAlphaComponent(base, if (isActive) 0xDE else 0x61)
    }

    @JvmStatic
    fun getSecondaryTextColor(context: Context): Int =
        SkinHelper.getColorAttrOrDefault(context, "text-50", 0x8A000000.toInt())
}
