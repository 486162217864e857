package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal class CaldavUrlCandidates {
    /**
     * The explicit endpoint is tried first, then the origin's well-known path. distinct() drops
     * the second when the user already entered that exact URL.
     */
    fun getCandidateUrls(endpoint: CaldavNormalizedEndpoint): List<HttpUrl> {
        return listOf(
            endpoint.explicitEndpoint,
            endpoint.origin.newBuilder()
                .encodedPath("/.well-known/caldav")
                .build(),
        ).distinct()
    }
}
