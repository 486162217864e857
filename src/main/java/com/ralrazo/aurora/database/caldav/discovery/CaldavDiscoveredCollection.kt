package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal data class CaldavDiscoveredCollection(
    val url: HttpUrl,
    val displayName: String,
    val color: String? = null,
    val order: String? = null,
    val cTag: String? = null,
    val syncToken: String? = null,
    val timeZoneId: String? = null,
    val description: String? = null,
    val editable: Boolean = false,
    val cardDavResourceTypes: String? = null,
    val sourceHref: String? = null,
) {
    /**
     * Overrides the data-class toString so logs show the URL without credentials and only whether
     * color, order, tags and sync token exist, never their values.
     */
    override fun toString(): String {
        return "CaldavDiscoveredCollection(" +
                "url=${url.withoutCredentials()}, " +
                "displayName=$displayName, " +
                "hasColor=${color != null}, " +
                "hasOrder=${order != null}, " +
                "hasCTag=${cTag != null}, " +
                "hasSyncToken=${syncToken != null}, " +
                "isEditable=$editable" +
                ")"
    }
}
