package com.zenvitor.picker

/**
 * Time picker options; minutes offered follow minuteStep, hours follow is24Hour.
 */
internal data class TimePickerSettings(
    val is24Hour: Boolean,
    val minuteStep: PickerMinuteStep
)
