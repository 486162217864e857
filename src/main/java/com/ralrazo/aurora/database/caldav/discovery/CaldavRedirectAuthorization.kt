package com.ralrazo.aurora.database.caldav.discovery

/**
 * Only BLOCKED_CROSS_ORIGIN stops redirect following; both other values allow it.
 */
internal enum class CaldavRedirectAuthorization {
    SAME_ORIGIN,
    APPROVED_CROSS_ORIGIN,
    BLOCKED_CROSS_ORIGIN,
}
