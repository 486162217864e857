package com.ralrazo.aurora.compose

import com.ralrazo.aurora.model.HolidayProvince

import java.util.Comparator

// Orders provinces by their name.
class ProvinceNameComparator<T> : Comparator<T> {
    override fun compare(t: T, t2: T): Int {
        // Throws ClassCastException if either value is not a HolidayProvince; compareValues puts
        // null names first.
        return compareValues((t as HolidayProvince).name, (t2 as HolidayProvince).name)
    }
}
