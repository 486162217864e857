package com.ralrazo.aurora.manager

import android.content.Context
import android.graphics.Color
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.GroupInterface
import java.util.concurrent.ConcurrentHashMap

/**
 * Colours of calendars, task lists and events: parsing the stored hex strings, the app's palette
 * (a standard and a pastel variant of each colour), the colours the user picked for a calendar
 * (kept in the "calendar_colors" preferences) and the blends the views draw with.
 */
class CalendarColorManager private constructor() {

    /** The colour stored for one calendar, and whether the app (not the account) chose it. */
    class GroupColor(val colorHex: String, val colorFromApp: Boolean)

    companion object {
        private const val PREFS = "calendar_colors"
        private const val DEFAULT_HEX = "#434faf"

        private val STANDARD = intArrayOf(
            0xFFE57373.toInt(), 0xFFF06292.toInt(), 0xFFBA68C8.toInt(), 0xFF7986CB.toInt(),
            0xFF4FC3F7.toInt(), 0xFF4DB6AC.toInt(), 0xFF81C784.toInt(), 0xFFDCE775.toInt(),
            0xFFFFD54F.toInt(), 0xFFFFB74D.toInt(), 0xFFA1887F.toInt(), 0xFF90A4AE.toInt(),
        )

        private val PASTEL = intArrayOf(
            0xFFFFCDD2.toInt(), 0xFFF8BBD0.toInt(), 0xFFE1BEE7.toInt(), 0xFFC5CAE9.toInt(),
            0xFFB3E5FC.toInt(), 0xFFB2DFDB.toInt(), 0xFFC8E6C9.toInt(), 0xFFF0F4C3.toInt(),
            0xFFFFECB3.toInt(), 0xFFFFE0B2.toInt(), 0xFFD7CCC8.toInt(), 0xFFCFD8DC.toInt(),
        )

        /** Colours parsed once per hex string. */
        private val parsedCache = ConcurrentHashMap<String, Int>()

        /** Key of an old palette colour (value) to its hex in the current palette (key). */
        private val colorMap = LinkedHashMap<String, String>().apply {
            STANDARD.forEachIndexed { index, color -> put(toHex(color), toHex(PASTEL[index])) }
        }

        fun getColorMap(): Map<String, String> = colorMap

        /** Forgets every parsed colour, after the stored colours were rewritten. */
        @JvmStatic
        fun reset() {
            parsedCache.clear()
        }

        fun getStandardColorList(): List<Int> = STANDARD.toList()

        fun getPastelColorList(): List<Int> = PASTEL.toList()

        /** A hex colour ("#rrggbb" or "#aarrggbb", with or without '#'); the default colour if it does not parse. */
        @JvmStatic
        fun parseColor(colorHex: String?): Int {
            if (colorHex.isNullOrBlank()) return Color.parseColor(DEFAULT_HEX)
            return parsedCache.getOrPut(colorHex) {
                try {
                    Color.parseColor(if (colorHex.startsWith("#")) colorHex else "#$colorHex")
                } catch (e: IllegalArgumentException) {
                    Color.parseColor(DEFAULT_HEX)
                }
            }
        }

        fun parseColorHex(colorHex: String?): Int = parseColor(colorHex)

        fun colorHexToInt(colorHex: String?): Int = parseColor(colorHex)

        fun toColorInt(colorHex: String?): Int = parseColor(colorHex)

        /** Null when the hex is blank or does not parse. */
        fun colorIntFromHex(colorHex: String?): Int? {
            if (colorHex.isNullOrBlank()) return null
            return try {
                Color.parseColor(if (colorHex.startsWith("#")) colorHex else "#$colorHex")
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        /** The item's own colour from its app-specific info, or null to use its group's. */
        fun colorInt(info: AppSpecialInfo?): Int? = colorIntFromHex(info?.eventColorHex)

        /** An old palette colour becomes its current one; other colours stay. */
        fun convertColorHex(colorHex: String?): String {
            colorHex ?: return DEFAULT_HEX
            return colorMap.entries.firstOrNull { it.value.equals(colorHex, true) }?.key ?: colorHex
        }

        fun toHex(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

        /** The pastel shade shown for a standard colour; other colours unchanged. */
        fun getDisplayColor(color: Int): Int {
            val index = STANDARD.indexOf(color)
            return if (index >= 0) PASTEL[index] else color
        }

        /** color blended towards other by percent (0..100) of other. */
        fun blendColor(color: Int, other: Int, percent: Int): Int {
            val p = percent.coerceIn(0, 100) / 100f
            fun mix(a: Int, b: Int) = (a + (b - a) * p).toInt()
            return Color.argb(
                Color.alpha(color),
                mix(Color.red(color), Color.red(other)),
                mix(Color.green(color), Color.green(other)),
                mix(Color.blue(color), Color.blue(other)),
            )
        }

        fun mixColor(color: Int, other: Int, percent: Int): Int = blendColor(color, other, percent)

        /** The calendar's background: the skin's calendar colour if it has one, else its page colour. */
        fun getCalendarColor(bgColor: Int, calendarBgColor: Int): Int =
            if (calendarBgColor != -1) calendarBgColor else bgColor

        // --- colours the user picked --------------------------------------------------------

        private fun prefs() = MainApplication.appContext
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /** The colour hex the user picked for a calendar, or null. */
        fun getColor(groupUniqueId: String?): String? = getCustomColorHex(groupUniqueId)

        fun getCustomColorHex(groupUniqueId: String?): String? {
            groupUniqueId ?: return null
            return prefs()?.getString("group_$groupUniqueId", null)
        }

        fun getCustomColor(colorKey: String?): Int? {
            colorKey ?: return null
            val prefs = prefs() ?: return null
            return if (prefs.contains("custom_$colorKey")) prefs.getInt("custom_$colorKey", 0) else null
        }

        fun setCustomColor(colorKey: String?, color: Int) {
            colorKey ?: return
            prefs()?.edit()?.putInt("custom_$colorKey", color)?.apply()
        }

        fun findGroupColor(group: GroupInterface): GroupColor? {
            val prefs = prefs() ?: return null
            val hex = prefs.getString("group_" + group.groupUniqueId, null) ?: return null
            return GroupColor(hex, prefs.getBoolean("group_app_" + group.groupUniqueId, true))
        }

        /** Keeps the colour picked for a calendar; a null colour removes it. */
        fun saveGroupColor(group: GroupInterface, colorHex: String?, colorFromApp: Boolean) {
            val editor = prefs()?.edit() ?: return
            if (colorHex == null) {
                editor.remove("group_" + group.groupUniqueId).remove("group_app_" + group.groupUniqueId)
            } else {
                editor.putString("group_" + group.groupUniqueId, colorHex)
                    .putBoolean("group_app_" + group.groupUniqueId, colorFromApp)
            }
            editor.apply()
        }

        fun setTaskGroupColor(taskGroup: GroupInterface, colorHex: String?, notify: Boolean) {
            saveGroupColor(taskGroup, colorHex, true)
        }
    }
}
