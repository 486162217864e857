package com.ralrazo.aurora.recognition

interface MatchModel {
    val matchStart: Int?
    fun matchForward(charSequence: CharSequence, index: Int): Int

    /**
     * Backward matching is unsupported by default and always fails with -1.
     */
    fun matchBackward(charSequence: CharSequence, index: Int): Int {
        return -1
    }

    fun reset()
}
