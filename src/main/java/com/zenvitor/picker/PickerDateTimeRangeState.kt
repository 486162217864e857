package com.zenvitor.picker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

class PickerDateTimeRangeState internal constructor(
    initialValue: PickerDateTimeRange,
    initialField: PickerDateTimeField?,
    initialDateDisplayMode: PickerDateDisplayMode
) {
    /**
     * Backed by Compose state so readers of range, field and dateDisplayMode recompose on change.
     */
    private var rangeState by mutableStateOf(initialValue)

    private var fieldState by mutableStateOf(initialField)

    private var dateDisplayModeState by mutableStateOf(initialDateDisplayMode)

    /** The currently expanded field, or null if none. */
    val field: PickerDateTimeField?
        get() = fieldState

    /** The display mode for the date section. */
    val dateDisplayMode: PickerDateDisplayMode
        get() = dateDisplayModeState

    /** The current date/time range. */
    val range: PickerDateTimeRange
        get() = rangeState

    /** Update the date of the currently active field based on [date]. */
    fun updateDate(date: LocalDate) {
        // A date update while a time field or no field is active leaves the range unchanged.
        setRange(
            when (field) {
                PickerDateTimeField.START_DATE -> range.setStartDate(date)
                PickerDateTimeField.END_DATE -> range.setEndDate(date)
                else -> range
            }
        )
    }

    /** Update the time of the currently active field based on [time]. */
    fun updateTime(time: LocalTime) {
        setRange(
            when (field) {
                PickerDateTimeField.START_TIME -> range.setStartTime(time)
                PickerDateTimeField.END_TIME -> range.setEndTime(time)
                else -> range
            }
        )
    }

    /** Sets the currently expanded field. */
    fun setField(field: PickerDateTimeField?) {
        fieldState = field
    }

    /** Sets the all-day flag and clears the expanded field if it was a time field. */
    fun setAllDay(allDay: Boolean) {
        // The start and end times are kept when allDay is set, so turning it off again restores
        // them.
        setRange(range.copy(allDay = allDay))
        // A time field cannot stay expanded in all-day mode, so it is collapsed; date fields stay
        // open.
        if (allDay && field in listOf(
                PickerDateTimeField.START_TIME,
                PickerDateTimeField.END_TIME
            )
        ) {
            setField(null)
        }
    }


    /** Sets the date display mode. */
    fun setDateDisplayMode(mode: PickerDateDisplayMode) {
        dateDisplayModeState = mode
    }

    /** Replaces the entire date/time range. */
    fun setRange(range: PickerDateTimeRange) {
        rangeState = range
    }

    /** Toggles the given field: expand it, or collapse if already active. */
    fun toggleField(field: PickerDateTimeField) {
        // Selecting the active field again collapses it.
        setField(if (field == this.field) null else field)
    }

    /** Sets the expanded field. */
    fun selectField(field: PickerDateTimeField?) {
        setField(field)
    }

    /** Sets the date display mode. */
    fun selectDateDisplayMode(mode: PickerDateDisplayMode) {
        setDateDisplayMode(mode)
    }

    /** Sets the date/time range. */
    fun updateRange(newValue: PickerDateTimeRange) {
        setRange(newValue)
    }
}

@Composable
fun rememberPickerDateTimeRangeState(
    initialValue: PickerDateTimeRange,
    initialField: PickerDateTimeField? = null,
    initialDateDisplayMode: PickerDateDisplayMode = PickerDateDisplayMode.CALENDAR
): PickerDateTimeRangeState {
    // Keyed on initialValue only; changing initialField or initialDateDisplayMode alone keeps the
    // existing state.
    return remember(initialValue) {
        PickerDateTimeRangeState(
            initialValue = initialValue,
            initialField = initialField,
            initialDateDisplayMode = initialDateDisplayMode
        )
    }
}

// Moves the end; if it falls before the start, the start is shifted back to keep the duration.
internal fun PickerDateTimeRange.withEnd(newEnd: LocalDateTime): PickerDateTimeRange =
    if (newEnd.isBefore(start)) {
        // Duration is taken from the old range, so a 2-hour range ending at 08:00 becomes 06:00 to
        // 08:00.
        val duration = Duration.between(start, end)
        copy(start = newEnd.minus(duration), end = newEnd)
    } else {
        copy(end = newEnd)
    }

/**
 * Shifts both ends by the same amount, so the duration is kept: start 10:00 to 11:30 moved to the
 * next day gives the next day 10:00 to 11:30.
 */
private fun PickerDateTimeRange.setStartDate(date: LocalDate): PickerDateTimeRange {
    val duration = Duration.between(start, end)
    val newStart = LocalDateTime.of(date, start.toLocalTime())
    return copy(start = newStart, end = newStart.plus(duration))
}

/**
 * Changing the start time moves the end along with it; start 09:00, end 10:00, new time 14:00
 * gives 14:00 to 15:00, so end never falls before start.
 */
private fun PickerDateTimeRange.setStartTime(time: LocalTime): PickerDateTimeRange {
    val duration = Duration.between(start, end)
    val newStart = LocalDateTime.of(start.toLocalDate(), time)
    return copy(start = newStart, end = newStart.plus(duration))
}

/**
 * Only the end moves unless it lands before the start, in which case withEnd pulls the start back
 * by the old duration.
 */
private fun PickerDateTimeRange.setEndDate(date: LocalDate): PickerDateTimeRange {
    return withEnd(LocalDateTime.of(date, end.toLocalTime()))
}

private fun PickerDateTimeRange.setEndTime(time: LocalTime): PickerDateTimeRange {
    return withEnd(LocalDateTime.of(end.toLocalDate(), time))
}
