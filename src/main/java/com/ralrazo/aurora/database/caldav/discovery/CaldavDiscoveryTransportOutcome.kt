package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

/**
 * Result of one discovery request, so callers branch on what the transport did instead of catching
 * exceptions.
 */
internal sealed class CaldavDiscoveryTransportOutcome {
    data class Success(
        val response: CaldavDiscoveryResponse,
        val responseBody: String,
    ) : CaldavDiscoveryTransportOutcome() {
        // The response body is left out of the string form.
        override fun toString(): String = "CaldavDiscoveryTransportOutcome.Success($response)"
    }

    data class CrossOriginRedirectBlocked(
        val response: CaldavDiscoveryResponse,
        val redirectUrl: HttpUrl,
    ) : CaldavDiscoveryTransportOutcome() {
        /**
         * The redirect target is logged through CaldavUrlUtils.toLogString rather than its raw
         * form.
         */
        override fun toString(): String =
            "CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked(response=$response, redirectUrl=${CaldavUrlUtils.toLogString(redirectUrl)})"
    }

    data class RedirectLimitExceeded(
        val response: CaldavDiscoveryResponse,
    ) : CaldavDiscoveryTransportOutcome() {
        override fun toString(): String = "CaldavDiscoveryTransportOutcome.RedirectLimitExceeded($response)"
    }

    /**
     * No response exists here, so only the error type is kept.
     */
    data class NetworkFailure(
        val errorType: CaldavDiscoveryErrorType,
    ) : CaldavDiscoveryTransportOutcome() {
        override fun toString(): String = "CaldavDiscoveryTransportOutcome.NetworkFailure($errorType)"
    }
}
