package com.ralrazo.aurora.compose

/** onClick for redrawAddRow [CalendarRowTypes.holidayReligiousKey]. */
class HolidayReligiousAddClick(private val onClick: (Any?) -> kotlin.Unit, private val item: Any?) : Function0<kotlin.Unit> {
    /**
     * Passes the religious holiday key on to the shared item callback.
     */
    override fun invoke() {
        onClick(item)
    }
}
