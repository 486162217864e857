package com.ralrazo.aurora.helper.eventedit

internal object VoiceSmartInputUtils {
    /**
     * Returns the first entry that is not blank, trimmed; null when the list is null, empty or all
     * blank.
     */
    fun firstNonBlankText(values: List<String>?): String? {
        return values
            ?.firstOrNull { !it.isBlank() }
            ?.trim()
    }

    /**
     * isSupported is ignored: anyone who has purchased goes straight to recognition.
     */
    fun resolveSmartInputAction(
        isPurchased: Boolean,
        isSupported: Boolean
    ): VoiceSmartInputAction {
        return when {
            !isPurchased -> VoiceSmartInputAction.OPEN_PURCHASE
            else -> VoiceSmartInputAction.START_RECOGNITION
        }
    }

    /**
     * All five conditions must hold; copied events and edits of existing events never get smart
     * input.
     */
    fun isSmartInputReady(state: VoiceSmartInputEligibility): Boolean {
        return state.isNewEvent &&
                !state.isCopiedEvent &&
                state.isSystemLanguageSupported &&
                state.isSmartInputEnabled &&
                state.hasRecognitionActivity
    }
}
