package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.event.model.EventRepeat

/**
 * Receives what a recognition run found in the smart input. A null argument leaves that field as
 * it is; an empty (unset) cache or repeat clears it.
 */
interface SmartRecognitionListener {
    fun onResult(
        startDate: DateCache?,
        startTime: TimeCache?,
        endDate: DateCache?,
        endTime: TimeCache?,
        repeat: EventRepeat?
    )
}
