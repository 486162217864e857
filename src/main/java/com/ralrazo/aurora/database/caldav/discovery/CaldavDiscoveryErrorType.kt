package com.ralrazo.aurora.database.caldav.discovery

/**
 * Order matches the checks a discovery attempt can fail; CANCELLED takes priority over any
 * exception type.
 */
enum class CaldavDiscoveryErrorType {
    EMPTY_ENDPOINT,
    INVALID_HOST,
    INVALID_SCHEME_TYPO,
    UNSUPPORTED_SCHEME,
    NETWORK,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    HTTP_STATUS,
    TLS,
    CLEAR_TEXT_BLOCKED,
    TIMEOUT,
    OFFLINE,
    CANCELLED,
    CROSS_ORIGIN_REDIRECT_BLOCKED,
    MALFORMED_RESPONSE,
    MISSING_DAV_PROPERTY,
    NO_EVENT_COLLECTION,
    UNSUPPORTED,
}
