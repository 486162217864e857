package com.ralrazo.aurora.helper.eventedit

/**
 * Steps of the voice input flow that are reported to analytics.
 */
internal enum class VoiceSmartInputAnalyticsEvent {
    STT_SHOW,
    STT_RETURN,
    SMART,
    SMART_TIME,
    SMART_DATE,
    SMART_REPEAT,
    SMART_CANCEL,
    DONE;

    /**
     * Maps each event to its analytics name, prefixed "event_qcreate_" for quick create and
     * "event_fcreate_" for full create. The suffixes are spelled as they must appear in reports
     * ("smat", "sma_time"), so renaming them splits the data.
     */
    fun eventName(isQuick: Boolean): String {
        return if (isQuick) {
            when (this) {
                STT_SHOW -> "event_qcreate_voice_stt_show"
                STT_RETURN -> "event_qcreate_voice_stt_return"
                SMART -> "event_qcreate_voice_stt_return_smat"
                SMART_TIME -> "event_qcreate_voice_stt_return_sma_time"
                SMART_DATE -> "event_qcreate_voice_stt_return_sma_date"
                SMART_REPEAT -> "event_qcreate_voice_stt_return_smat_rep"
                SMART_CANCEL -> "event_qcreate_voice_stt_return_smat_x"
                DONE -> "event_qcreate_voice_stt_return_done"
            }
        } else {
            when (this) {
                STT_SHOW -> "event_fcreate_voice_stt_show"
                STT_RETURN -> "event_fcreate_voice_stt_return"
                SMART -> "event_fcreate_voice_stt_return_smat"
                SMART_TIME -> "event_fcreate_voice_stt_return_sma_time"
                SMART_DATE -> "event_fcreate_voice_stt_return_sma_date"
                SMART_REPEAT -> "event_fcreate_voice_stt_return_smat_rep"
                SMART_CANCEL -> "event_fcreate_voice_stt_return_smat_x"
                DONE -> "event_fcreate_voice_stt_return_done"
            }
        }
    }
}
