package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class ExactHostMappings(
    private val exactHostMappings: Map<String, List<HttpUrl>> = DEFAULT_MAPPINGS,
) {
    /**
     * The endpoint's own root is always included, so the set is never empty even when the host has
     * no mapping.
     */
    fun resolveOrigins(endpoint: CaldavNormalizedEndpoint): Set<String> {
        val mappings = getMappedUrls(endpoint)
        return buildSet {
            add(CaldavUrlUtils.toRootUrl(endpoint.origin))
            mappings.forEach { add(CaldavUrlUtils.toRootUrl(it)) }
        }
    }

    fun getMappedUrls(endpoint: CaldavNormalizedEndpoint): List<HttpUrl> {
        // Lookup is by lowercased host, so keys in the map must be lowercase to ever match.
        return exactHostMappings[endpoint.explicitEndpoint.host.lowercase()].orEmpty()
    }

    companion object {

        private val DEFAULT_MAPPINGS = mapOf(
            "mailbox.org" to listOf("https://dav.mailbox.org/".toHttpUrl()),
        )
    }
}
