package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object DiscoveryLog {
    fun logMessage(message: String) {
        // No-op
    }

    /**
     * Strips line breaks so one value cannot forge extra log lines, caps at 80 characters, and
     * prints "none" for null.
     */
    fun truncateForLog(value: String?): String {
        return value
            ?.replace('\n', ' ')
            ?.replace('\r', ' ')
            ?.take(80)
            ?: "none"
    }

    fun sanitizeLabel(label: String): String {
        return label.replace('\n', ' ')
            .replace('\r', ' ')
            .take(80)
    }

    fun describeUrlString(url: String): String {
        val httpUrl = url.toHttpUrlOrNull() ?: return "<invalid-url>"
        return describeHttpUrl(httpUrl)
    }

    /**
     * URLs are logged without user info so credentials never reach the log text.
     */
    fun describeHttpUrl(url: HttpUrl): String = CaldavUrlUtils.withoutCredentials(url)
}
