package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.event.model.CalendarValues

/**
 * Holds a date where -1 in any field marks it unset.
 */
class DateCache(
    var year: Int = -1,
    var month: Int = -1,
    var day: Int = -1,
) {

    fun isValid(): Boolean {
        return year != -1 && month != -1 && day != -1
    }

    fun reset() {
        set(-1, -1, -1)
    }

    fun set(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    fun setFromValues(values: CalendarValues) {
        set(values.year, values.month, values.day)
    }

    /**
     * Equality and hash cover exactly year, month and day.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateCache) return false

        if (year != other.year) return false
        if (month != other.month) return false
        if (day != other.day) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year.hashCode()
        result = 31 * result + month.hashCode()
        result = 31 * result + day.hashCode()
        return result
    }

    override fun toString(): String {
        return "DateCache(year=$year, month=$month, day=$day)"
    }

}
