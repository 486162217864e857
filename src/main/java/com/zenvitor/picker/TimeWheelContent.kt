/*
 * Shows hour, minute and (in 12-hour mode) AM/PM wheels over one local LocalTime. Each wheel pick
 * builds a full new time from the current one, stores it, and reports it through onTimeChanged. A
 * new initialTime resets the local state.
 */
package com.zenvitor.picker

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.text.DateFormatSymbols
import java.time.LocalTime
import java.util.Locale

/**
 * Hour and minute wheels (and an AM/PM wheel in 12-hour mode) of the range picker's time panel;
 * the minutes follow the minute step. Each pick reports the whole time.
 */
@Composable
internal fun TimeWheelContent(
    initialTime: LocalTime,
    settings: TimePickerSettings,
    locale: Locale,
    onTimeChanged: (LocalTime) -> Unit,
) {
    // The state is keyed on initialTime, so the caller passing a new time discards picks made on
    // the wheels.
    var time by remember(initialTime) { mutableStateOf(initialTime) }
    val step = settings.minuteStep.minutes
    // For example, step 15 gives [0, 15, 30, 45]. A step of 0 or less makes Kotlin's step throw.
    val minutes = remember(step) { (0 until 60 step step).toList() }
    val meridiem = if (time.hour < 12) Meridiem.AM else Meridiem.PM
    // For example, 0 gives 12, 13 gives 1, and 12 stays 12.
    val hour12 = (time.hour % 12).let { if (it == 0) 12 else it }

    // The state is updated before reporting so the wheels redraw with the picked value.
    fun pick(newTime: LocalTime) {
        time = newTime
        onTimeChanged(newTime)
    }

    Row(Modifier.fillMaxWidth()) {
        if (settings.is24Hour) {
            SnapWheel(
                items = remember { (0..23).toList() },
                selectedItem = time.hour,
                looping = true,
                itemLabel = { String.format(locale, "%02d", it) },
                onItemSelected = { pick(time.withHour(it)) },
                modifier = Modifier.weight(1f),
            )
        } else {
            // The current meridiem is passed along so picking an hour keeps AM or PM.
            SnapWheel(
                items = remember { (1..12).toList() },
                selectedItem = hour12,
                looping = true,
                itemLabel = { String.format(locale, "%d", it) },
                onItemSelected = { pick(toLocalTime(it, time.minute, meridiem)) },
                modifier = Modifier.weight(1f),
            )
        }
        // The selection is rounded down to the step so it always matches a listed minute. For
        // example, 07:37 with step 15 selects 30, while time itself keeps 37 until a pick.
        SnapWheel(
            items = minutes,
            selectedItem = time.minute - time.minute % step,
            looping = true,
            itemLabel = { String.format(locale, "%02d", it) },
            onItemSelected = { pick(time.withMinute(it)) },
            modifier = Modifier.weight(1f),
        )
        if (!settings.is24Hour) {
            // amPmStrings lists AM then PM, so indexing by Meridiem ordinal needs AM declared
            // first.
            val labels = remember(locale) { DateFormatSymbols.getInstance(locale).amPmStrings }
            SnapWheel(
                items = Meridiem.entries,
                selectedItem = meridiem,
                looping = false,
                itemLabel = { labels[it.ordinal] },
                onItemSelected = { pick(toLocalTime(hour12, time.minute, it)) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
