package com.ralrazo.aurora.database.caldav.discovery

/**
 * Stages in the order discovery proceeds, from endpoint cleanup to collection listing.
 */
enum class CaldavDiscoveryStage {
    NORMALIZE_ENDPOINT,
    EXPLICIT_ENDPOINT,
    WELL_KNOWN,
    PROVIDER_MAPPING,
    PRINCIPAL,
    CALENDAR_HOME,
    COLLECTIONS,
}
