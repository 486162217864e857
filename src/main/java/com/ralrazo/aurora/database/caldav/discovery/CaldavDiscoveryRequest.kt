package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal data class CaldavDiscoveryRequest(
    val stage: CaldavDiscoveryStage,
    val method: String,
    val url: HttpUrl,
    val hasCredentials: Boolean,
) {
    /**
     * Logs the method uppercased and the URL with credentials, query and fragment removed.
     * hasCredentials shows only whether auth was sent.
     */
    override fun toString(): String {
        return "CaldavDiscoveryRequest(" +
                "stage=$stage, " +
                "method=${method.uppercase()}, " +
                "url=${url.withoutCredentials()}, " +
                "hasCredentials=$hasCredentials" +
                ")"
    }
}
