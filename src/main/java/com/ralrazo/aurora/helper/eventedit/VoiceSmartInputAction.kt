package com.ralrazo.aurora.helper.eventedit

/**
 * Outcome of resolveSmartInputAction; SHOW_GUIDE is never returned by it.
 */
internal enum class VoiceSmartInputAction {
    OPEN_PURCHASE,
    SHOW_GUIDE,
    START_RECOGNITION
}
