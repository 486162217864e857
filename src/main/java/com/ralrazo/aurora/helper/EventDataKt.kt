package com.ralrazo.aurora.helper

import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.model.EventData

/**
 * Only EventBean and TaskBean are recognised; any other EventData counts as non-repeating, and a
 * task with no repeat rule is invalid.
 */
fun EventData.isRepeatValid(): Boolean =
    when (this) {
        is EventBean -> repeatValid
        is TaskBean -> repeat?.isValid == true
        else -> false
    }

/**
 * Any EventData that is neither an EventBean nor a TaskBean is treated as having no reminder.
 */
fun EventData.hasReminder(): Boolean =
    when (this) {
        is EventBean -> hasReminder
        is TaskBean -> hasReminder
        else -> false
    }
