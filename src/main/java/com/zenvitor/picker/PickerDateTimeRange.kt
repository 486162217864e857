package com.zenvitor.picker

import java.time.LocalDateTime

data class PickerDateTimeRange(
    val start: LocalDateTime,
    val end: LocalDateTime,
    val allDay: Boolean = false
) {
    init {
        // Equal start and end are allowed, giving a zero-length range.
        require(!end.isBefore(start)) { "end must not be before start" }
    }
}
