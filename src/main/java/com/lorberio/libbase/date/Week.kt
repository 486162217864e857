package com.lorberio.libbase.date

/**
 * A weekday with the app's number for it, Monday 1 to Sunday 7: the numbers a repeat's weekday
 * list and its "n-th weekday" pairs hold (MO is 1 in EventRepeatUtils.weekdayCodeToNumber).
 */
enum class Week(val number: Int) {
    SUNDAY(7),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6)
}
