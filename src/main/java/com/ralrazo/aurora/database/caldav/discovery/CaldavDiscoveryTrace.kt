package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal data class CaldavDiscoveryTrace(
    val stage: CaldavDiscoveryStage,
    val endpoint: HttpUrl? = null,
    val errorType: CaldavDiscoveryErrorType? = null,
) {
    /**
     * The endpoint may be null and then prints as "null". Credentials, query and fragment are
     * removed before logging.
     */
    override fun toString(): String {
        return "CaldavDiscoveryTrace(" +
                "stage=$stage, " +
                "endpoint=${endpoint?.withoutCredentials()}, " +
                "errorType=$errorType" +
                ")"
    }
}
