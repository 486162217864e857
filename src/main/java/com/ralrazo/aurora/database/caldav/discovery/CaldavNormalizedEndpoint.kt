package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

/**
 * A user-entered server address and the URLs derived from it.
 */
internal data class CaldavNormalizedEndpoint(
    val inputUrl: String,
    val explicitEndpoint: HttpUrl,
    val origin: HttpUrl,
) {
    /**
     * Writes only the host of the input and the URLs without credentials, so logging this never
     * shows user names or passwords.
     */
    override fun toString(): String {
        return "CaldavNormalizedEndpoint(" +
            "inputUrl=${inputUrl.extractHostPart()}, " +
            "explicitEndpoint=${explicitEndpoint.withoutCredentials()}, " +
            "origin=${origin.withoutCredentials()}" +
            ")"
    }
}
