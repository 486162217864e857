package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.event.model.CalendarValues

/**
 * Holds a time where -1 marks an unset hour or minute.
 */
class TimeCache(
    var hour: Int = -1,
    var minute: Int = -1,
    var extra: Int? = null,
) {

    fun isValid(): Boolean {
        return hour != -1 && minute != -1
    }

    fun reset() {
        set(-1, -1)
    }

    /**
     * Setting hour and minute always clears extra, so stale extra data never survives a new time.
     */
    fun set(hour: Int, minutes: Int) {
        this.hour = hour
        this.minute = minutes
        this.extra = null
    }

    fun setFromValues(values: CalendarValues) {
        set(values.hour, values.minute)
    }

    /**
     * Equality includes extra, although toString leaves it out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeCache) return false

        if (hour != other.hour) return false
        if (minute != other.minute) return false
        if (extra != other.extra) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = hour.hashCode()
        result = 31 * result + minute.hashCode()
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TimeCache(hour=$hour, minutes=$minute)"
    }

}
