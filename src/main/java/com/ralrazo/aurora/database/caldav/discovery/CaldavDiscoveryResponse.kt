package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal data class CaldavDiscoveryResponse(
    val request: CaldavDiscoveryRequest,
    val statusCode: Int,
    val finalUrl: HttpUrl,
) {
    /**
     * Prints only the request's stage, not the full request, and the final URL after redirects
     * without credentials or query.
     */
    override fun toString(): String {
        return "CaldavDiscoveryResponse(" +
                "stage=${request.stage}, " +
                "statusCode=$statusCode, " +
                "finalUrl=${finalUrl.withoutCredentials()}" +
                ")"
    }
}
