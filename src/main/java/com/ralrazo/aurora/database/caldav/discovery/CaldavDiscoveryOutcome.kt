package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

/**
 * Both variants carry the trace, so the stages visited stay available on success and on failure.
 */
internal sealed class CaldavDiscoveryOutcome {
    data class Success(
        val endpoint: CaldavNormalizedEndpoint,
        val serviceUrl: HttpUrl,
        val collections: List<CaldavDiscoveredCollection>,
        val trace: List<CaldavDiscoveryTrace>,
    ) : CaldavDiscoveryOutcome()

    data class Failure(
        val error: CaldavDiscoveryError,
        val trace: List<CaldavDiscoveryTrace>,
    ) : CaldavDiscoveryOutcome()
}
