package com.ralrazo.aurora.database.caldav.discovery

internal data class CaldavDiscoveryError(
    val type: CaldavDiscoveryErrorType,
    val stage: CaldavDiscoveryStage,
    val userMessage: CaldavDiscoveryUserMessage,
    val httpStatus: Int? = null,
) {
    /**
     * Format is stage:type:userMessage:status, with "NONE" when no status exists, for example
     * "X:NOT_FOUND:Y:404".
     */
    fun summary(): String {
        return "$stage:$type:$userMessage:${httpStatus ?: "NONE"}"
    }

    override fun toString(): String {
        return "CaldavDiscoveryError(${summary()})"
    }
}
