package com.ralrazo.aurora.dialog

/**
 * The work-shift pattern chosen in RepeatDialog: the first work day (epoch millis) and how many
 * work days and off days make one cycle.
 */
data class RepeatShiftResult(
    val date: Long,
    val workDays: Int,
    val offDays: Int,
)
