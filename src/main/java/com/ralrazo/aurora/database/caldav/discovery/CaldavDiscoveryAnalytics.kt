package com.ralrazo.aurora.database.caldav.discovery

import android.os.Bundle
import com.ralrazo.aurora.firebase.DataReportUtils

internal object CaldavDiscoveryAnalytics {
    fun logStart() {
        DataReportUtils.logEvent("caldav_discovery_start")
    }

    fun logResult(outcome: CaldavDiscoveryOutcome) {
        DataReportUtils.logEvent(
            "caldav_discovery_result",
            Bundle().apply {
                putString(
                    "result",
                    if (outcome is CaldavDiscoveryOutcome.Success) {
                        "success"
                    } else {
                        "fail"
                    },
                )
                // Both loggers emit the same event name, and "engine" separates this path from
                // legacy_fallback results.
                putString("engine", "v2")

                when (outcome) {
                    is CaldavDiscoveryOutcome.Success -> {
                        // On success the stage is the last trace entry's stage, or an empty string
                        // when the trace is empty.
                        putString("stage", outcome.trace.lastOrNull()?.stage?.name.orEmpty())
                        // Counts are capped at 100, so 250 calendars report as 100 and the bucket
                        // stays bounded.
                        putLong("calendar_count", outcome.collections.size.coerceAtMost(100).toLong())
                    }

                    is CaldavDiscoveryOutcome.Failure -> {
                        putString("stage", outcome.error.stage.name)
                        putString("error_type", outcome.error.type.name)
                        // http_status is put only when present, so its absence in the bundle means
                        // no status was recorded.
                        outcome.error.httpStatus?.let { putLong("http_status", it.toLong()) }
                    }
                }
            },
        )
    }

    /**
     * Takes plain values instead of an outcome, and error_type records the error that caused the
     * fallback, not the fallback's own result.
     */
    fun logLegacyFallback(
        sourceErrorType: String,
        success: Boolean,
        calendarCount: Int,
        httpStatus: Int?,
    ) {
        DataReportUtils.logEvent(
            "caldav_discovery_result",
            Bundle().apply {
                putString("result", if (success) "success" else "fail")
                putString("engine", "legacy_fallback")
                putString("error_type", sourceErrorType)
                putLong("calendar_count", calendarCount.coerceAtMost(100).toLong())
                httpStatus?.let { putLong("http_status", it.toLong()) }
            },
        )
    }
}
