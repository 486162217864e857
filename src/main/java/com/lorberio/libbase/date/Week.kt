package com.lorberio.libbase.date

/** A weekday with its java.util.Calendar number (Sunday 1 to Saturday 7). */
enum class Week(val number: Int) {
    SUNDAY(1),
    MONDAY(2),
    TUESDAY(3),
    WEDNESDAY(4),
    THURSDAY(5),
    FRIDAY(6),
    SATURDAY(7)
}
