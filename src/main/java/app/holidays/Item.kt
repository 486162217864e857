package app.holidays

/**
 * One holiday of a region: its date code (yyyyMMdd), English name, string resource and its key,
 * its type flags and how many days it lasts.
 */
data class Item(
    val code: Int,
    val englishName: String,
    val id: Int,
    val idLabel: String,
    val type: Int,
    val days: Int = 1
)

/** HongKongHolidayProvider names its items Holiday. */
typealias Holiday = Item

/** GermanSchoolHolidays names its items ItemCounter. */
typealias ItemCounter = Item
