package com.ralrazo.aurora.helper

/**
 * Receives the choice made in the dialog that asks how to save a change to a repeating event:
 * 0 for all instances, 1 for this instance only, -1 when the dialog was cancelled.
 */
interface RepeatChoiceListener {
    fun onChoiceSelected(choiceId: Int)
}
