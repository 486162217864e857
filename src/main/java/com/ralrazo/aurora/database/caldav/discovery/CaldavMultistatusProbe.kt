package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

/**
 * Everything one PROPFIND answer revealed, letting the caller choose its next discovery step.
 */
internal data class CaldavMultistatusProbe(
    val collections: List<CaldavDiscoveredCollection>,
    val homeUrls: List<HttpUrl>,
    val principalUrls: List<HttpUrl>,
    val isCollectionResource: Boolean,
)
