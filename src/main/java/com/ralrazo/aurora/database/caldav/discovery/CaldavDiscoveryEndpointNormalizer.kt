package com.ralrazo.aurora.database.caldav.discovery

import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object CaldavDiscoveryEndpointNormalizer {
    internal fun normalizeEndpoint(input: String): CaldavDiscoveryNormalizeResult {
        val trimmed = input.trim()
        if (trimmed.isEmpty()) {
            return error(CaldavDiscoveryErrorType.EMPTY_ENDPOINT)
        }
        // This misspelling would otherwise pass the "://" check and be reported as an unsupported
        // scheme, not as a typo.
        if (trimmed.startsWith("httos://", ignoreCase = true)) {
            return error(CaldavDiscoveryErrorType.INVALID_SCHEME_TYPO)
        }
        val absoluteInput = when {
            trimmed.startsWith("//") -> "https:$trimmed"
            trimmed.contains("://") -> trimmed
            else -> "https://$trimmed"
        }
        // Checked before parsing, so a scheme like "ftp" gets UNSUPPORTED_SCHEME rather than
        // INVALID_HOST.
        val scheme = absoluteInput.substringBefore("://").lowercase(Locale.ROOT)
        if (scheme != "http" && scheme != "https") {
            return error(CaldavDiscoveryErrorType.UNSUPPORTED_SCHEME)
        }
        val parsed = absoluteInput.toHttpUrlOrNull()
            ?: return error(CaldavDiscoveryErrorType.INVALID_HOST)
        if (parsed.host.isBlank()) {
            return error(CaldavDiscoveryErrorType.INVALID_HOST)
        }
        val originalEndpointAfterCredentialStrip = stripCredentials(parsed)
        val safeEndpoint = CaldavUrlUtils.withoutCredentials(originalEndpointAfterCredentialStrip)
        return CaldavDiscoveryNormalizeResult.Success(
            CaldavNormalizedEndpoint(
                inputUrl = safeEndpoint,
                explicitEndpoint = originalEndpointAfterCredentialStrip,
                origin = toBaseUrl(originalEndpointAfterCredentialStrip),
            ),
        )
    }

    fun toBaseUrl(url: HttpUrl): HttpUrl = url.newBuilder()
        .username("")
        .password("")
        .encodedPath("/")
        .query(null)
        .fragment(null)
        .build()

    fun resolveRedirect(
        finalResponseUrl: HttpUrl,
        location: String?,
    ): HttpUrl? {
        val trimmedLocation = location?.trim().orEmpty()
        // A missing or blank Location resolves to the response URL itself.
        if (trimmedLocation.isEmpty()) return finalResponseUrl
        // Null when the Location cannot be resolved against the response URL.
        return finalResponseUrl.resolve(trimmedLocation)
    }

    /**
     * Unlike toBaseUrl, this keeps the path; query and fragment are dropped too.
     */
    private fun stripCredentials(url: HttpUrl): HttpUrl = url.newBuilder()
        .username("")
        .password("")
        .query(null)
        .fragment(null)
        .build()

    private fun error(type: CaldavDiscoveryErrorType): CaldavDiscoveryNormalizeResult.Error =
        CaldavDiscoveryNormalizeResult.Error(
            CaldavDiscoveryError(
                type = type,
                stage = CaldavDiscoveryStage.NORMALIZE_ENDPOINT,
                userMessage = CaldavDiscoveryUserMessage.INVALID_SERVER_ADDRESS,
            ),
        )
}
