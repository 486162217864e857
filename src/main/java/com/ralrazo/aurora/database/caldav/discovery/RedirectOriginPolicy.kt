package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class RedirectOriginPolicy(
    allowedOrigins: Set<String>,
) {

    /**
     * Entries that do not parse as URLs are dropped, and the rest are reduced to scheme, host and
     * port so they compare with originOf.
     */
    private val allowedOrigins: Set<String> = allowedOrigins.mapNotNull { it.toHttpUrlOrNull()?.let(::originOf) }.toSet()

    fun authorizeRedirect(
        source: HttpUrl,
        target: HttpUrl,
    ): CaldavRedirectAuthorization {
        val sourceOrigin = originOf(source)
        val targetOrigin = originOf(target)
        return when {
            sourceOrigin == targetOrigin -> CaldavRedirectAuthorization.SAME_ORIGIN
            // A downgrade from https to another scheme is refused even when the target origin is
            // on the allow list.
            source.scheme == "https" && target.scheme != "https" -> CaldavRedirectAuthorization.BLOCKED_CROSS_ORIGIN
            allowedOrigins.contains(targetOrigin) -> CaldavRedirectAuthorization.APPROVED_CROSS_ORIGIN
            else -> CaldavRedirectAuthorization.BLOCKED_CROSS_ORIGIN
        }
    }

    fun originOf(url: HttpUrl): String = "${url.scheme}://${url.host}:${url.port}"
}
