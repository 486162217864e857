package numbers

import common.toIntOrDefault
import kotlin.math.roundToInt

/** Number conversions of the calendar views and settings. */
object NumberUtils {

    /** The text as an Int, or defaultValue when it is null or not a whole number. */
    fun toIntOrDefault(text: String?, defaultValue: Int): Int = text.toIntOrDefault(defaultValue)

    /** The nearest Int (halves round up). */
    fun roundToInt(value: Float): Int = value.roundToInt()

    /** The whole pages a scroll of this many page widths covers, to the nearest page. */
    fun toPageCount(pages: Float): Int = pages.roundToInt()
}
