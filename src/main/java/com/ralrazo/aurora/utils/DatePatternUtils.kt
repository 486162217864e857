package com.ralrazo.aurora.utils

import android.text.format.DateFormat
import java.util.Locale

/**
 * Date and time patterns for the lists, in the order the user's locale writes them: month, day,
 * week day and time, each only when asked for.
 */
object DatePatternUtils {

    /**
     * [isContainHan] keeps the CJK date suffixes (年月日) the locale adds; otherwise the pattern
     * is stripped of them. [isAmPmShort] adds the time in the 12 or 24 hour form the user chose.
     */
    @JvmStatic
    fun getPattern(
        showMonth: Boolean = false,
        showDay: Boolean = false,
        isContainHan: Boolean = false,
        isAmPmShort: Boolean = false,
        showWeek: Boolean = false,
    ): String {
        val skeleton = StringBuilder()
        if (showMonth) skeleton.append("MMM")
        if (showDay) skeleton.append("d")
        if (showWeek) skeleton.append("EEE")
        if (isAmPmShort) skeleton.append(if (SharedPrefUtils.is24Hour()) "Hm" else "hma")
        if (skeleton.isEmpty()) return ""
        val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton.toString())
        return if (isContainHan) pattern else pattern.replace(Regex("[年月日]"), " ").trim()
    }
}
