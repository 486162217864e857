package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl
import kotlin.text.substringAfterLast
import kotlin.text.substringBefore

internal fun HttpUrl.toRootUrl(): String {
    return newBuilder()
        .username("")
        .password("")
        .encodedPath("/")
        .query(null)
        .fragment(null)
        .build()
        .toString()
}

/**
 * Strips fragment, then query, then everything up to the last '@', so "u@host/x?q" yields
 * "host/x". Without '@' the whole remainder is kept.
 */
internal fun String.extractHostPart(): String {
    return substringBefore('#')
        .substringBefore('?')
        .substringAfterLast('@')
}

internal fun HttpUrl.withoutCredentials(): String {
    return newBuilder()
        .username("")
        .password("")
        .query(null)
        .fragment(null)
        .build()
        .toString()
}

/**
 * Returns true only for the listed types. All others, including any added later, count as
 * non-permanent.
 */
internal fun isPermanentError(type: CaldavDiscoveryErrorType): Boolean {
    return when (type) {
        CaldavDiscoveryErrorType.MALFORMED_RESPONSE,
        CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY,
        CaldavDiscoveryErrorType.NO_EVENT_COLLECTION,
        CaldavDiscoveryErrorType.NOT_FOUND,
        CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED,
            -> true

        else -> false
    }
}

/**
 * The helpers above under the names callers reach them by.
 */
internal object CaldavUrlUtils {
    fun toRootUrl(url: HttpUrl): String = url.toRootUrl()

    fun withoutCredentials(url: HttpUrl): String = url.withoutCredentials()

    /** A URL for log lines: without credentials, query or fragment. */
    fun toLogString(url: HttpUrl): String = url.withoutCredentials()

    fun isPermanentError(type: CaldavDiscoveryErrorType): Boolean =
        com.ralrazo.aurora.database.caldav.discovery.isPermanentError(type)
}
