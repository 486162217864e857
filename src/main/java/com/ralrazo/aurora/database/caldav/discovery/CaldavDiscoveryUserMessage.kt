package com.ralrazo.aurora.database.caldav.discovery

/**
 * User-facing categories; several error types can map onto one message.
 */
enum class CaldavDiscoveryUserMessage {
    INVALID_SERVER_ADDRESS,
    CONNECTION_FAILED,
    AUTHENTICATION_REQUIRED,
    ACCESS_DENIED,
    SERVER_NOT_FOUND,
    SERVER_DOES_NOT_SUPPORT_CALDAV,
    SECURE_CONNECTION_FAILED,
    SERVER_RESPONSE_INVALID,
    NO_CALENDAR_FOUND,
}
