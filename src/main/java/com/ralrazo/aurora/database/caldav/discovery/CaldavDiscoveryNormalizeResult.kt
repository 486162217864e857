package com.ralrazo.aurora.database.caldav.discovery

/**
 * What normalizing a user-entered server address gave: the endpoint to discover from, or the
 * error to show.
 */
internal sealed class CaldavDiscoveryNormalizeResult {
    data class Success(val endpoint: CaldavNormalizedEndpoint) : CaldavDiscoveryNormalizeResult()

    data class Error(val error: CaldavDiscoveryError) : CaldavDiscoveryNormalizeResult()
}
