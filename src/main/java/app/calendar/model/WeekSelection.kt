package app.calendar.model

import com.lorberio.libbase.date.Week

class WeekSelection(
    val timeMillis: Long,
    val year: Int,
    val month: Int,
    var selected: Boolean,
    var position: Int,
    var current: Boolean,
    var rowIndex: Int,
    var week: Week
) {
    /**
     * Identifies a week by row and week number, e.g. row 2, week 5 gives "2,5".
     */
    val key: String
        get() = "$rowIndex,${week.number}"

    /**
     * Same format with row -1, keyed on the week alone.
     */
    val noneKey: String
        get() = "-1,${week.number}"
}
