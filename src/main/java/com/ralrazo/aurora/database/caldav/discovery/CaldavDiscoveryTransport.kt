package com.ralrazo.aurora.database.caldav.discovery

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownServiceException
import javax.net.ssl.SSLException
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

internal class CaldavDiscoveryTransport(
    client: OkHttpClient,
    private val redirectPolicy: RedirectOriginPolicy,
) {
    /**
     * Redirects are followed by hand so each hop can be checked against the origin policy before
     * credentials go to it.
     */
    private val httpClient = client.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    fun fetchDiscoveryResponse(
        stage: CaldavDiscoveryStage,
        url: HttpUrl,
        authorization: String,
        propFindBody: String,
        depth: String,
    ): CaldavDiscoveryTransportOutcome {
        var currentUrl = url
        // Runs up to MAX_REDIRECTS + 1 requests: with 5 that is the first request plus 5 followed
        // redirects. A redirect on the last attempt ends with RedirectLimitExceeded rather than
        // another request.
        repeat(MAX_REDIRECTS + 1) { attempt ->
            DiscoveryLog.logMessage(
                "request stage=$stage redirect_count=$attempt target=${DiscoveryLog.describeHttpUrl(currentUrl)}",
            )
            val request = buildPropFindRequest(stage, currentUrl, authorization, propFindBody, depth)
            val call = httpClient.newCall(request)
            val response = try {
                call.execute()
            } catch (e: IOException) {
                // Cancellation is checked on the call, since a cancelled call can surface as any
                // IOException subtype.
                val errorType = classifyFailure(e, call.isCanceled())
                DiscoveryLog.logMessage(
                    "network_failure stage=$stage target=${DiscoveryLog.describeHttpUrl(currentUrl)} error_type=$errorType exception=${e.javaClass.simpleName}",
                )
                return CaldavDiscoveryTransportOutcome.NetworkFailure(errorType)
            }
            // The body is read inside this try so read errors, including the size limit, map to
            // NetworkFailure, and finally always closes the response.
            try {
                val discoveryResponse = response.buildRequestSummary(request)
                val redirectUrl = response.resolveRedirect(currentUrl)
                DiscoveryLog.logMessage(
                    "response stage=$stage status=${response.code} target=${DiscoveryLog.describeHttpUrl(currentUrl)} retry_after=${DiscoveryLog.truncateForLog(response.header("Retry-After"))}",
                )
                if (redirectUrl == null) {
                    return CaldavDiscoveryTransportOutcome.Success(
                        response = discoveryResponse,
                        responseBody = response.body?.readBodyText().orEmpty(),
                    )
                }

                // Checked before the limit so a cross-origin target is reported as blocked even on
                // the last attempt.
                val decision = redirectPolicy.authorizeRedirect(currentUrl, redirectUrl)
                DiscoveryLog.logMessage(
                    "redirect stage=$stage decision=$decision source=${DiscoveryLog.describeHttpUrl(currentUrl)} target=${DiscoveryLog.describeHttpUrl(redirectUrl)}",
                )
                if (decision == CaldavRedirectAuthorization.BLOCKED_CROSS_ORIGIN) {
                    return CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked(
                        response = discoveryResponse,
                        redirectUrl = redirectUrl,
                    )
                }
                if (attempt == MAX_REDIRECTS) {
                    return CaldavDiscoveryTransportOutcome.RedirectLimitExceeded(discoveryResponse)
                }
                // The next request reuses the same Authorization header, which is why the origin
                // check above must come first.
                currentUrl = redirectUrl
            } catch (e: IOException) {
                val errorType = classifyFailure(e, call.isCanceled())
                DiscoveryLog.logMessage(
                    "response_read_failure stage=$stage target=${DiscoveryLog.describeHttpUrl(currentUrl)} error_type=$errorType exception=${e.javaClass.simpleName}",
                )
                return CaldavDiscoveryTransportOutcome.NetworkFailure(errorType)
            } finally {
                response.close()
            }
        }
        // Unreachable: every iteration either returns or advances, and the final one always
        // returns.
        error("Redirect loop must return a terminal outcome")
    }

    fun classifyFailure(
        exception: IOException,
        callCanceled: Boolean,
    ): CaldavDiscoveryErrorType {
        // Order matters: SocketTimeoutException is an InterruptedIOException, so it must be tested
        // before the general InterruptedIOException case.
        return when {
            callCanceled -> CaldavDiscoveryErrorType.CANCELLED
            // An oversized body counts as a malformed response, not a network fault.
            exception is ResponseBodyTooLargeException -> CaldavDiscoveryErrorType.MALFORMED_RESPONSE
            exception is SocketTimeoutException -> CaldavDiscoveryErrorType.TIMEOUT
            exception is SSLException -> CaldavDiscoveryErrorType.TLS
            exception is UnknownServiceException &&
                exception.message.orEmpty().contains("CLEARTEXT", ignoreCase = true) ->
                CaldavDiscoveryErrorType.CLEAR_TEXT_BLOCKED
            exception is InterruptedIOException -> CaldavDiscoveryErrorType.TIMEOUT
            else -> CaldavDiscoveryErrorType.NETWORK
        }
    }

    fun isRedirectAllowed(source: HttpUrl, target: HttpUrl): Boolean {
        return redirectPolicy.authorizeRedirect(source, target) !=
            CaldavRedirectAuthorization.BLOCKED_CROSS_ORIGIN
    }

    private fun buildPropFindRequest(
        stage: CaldavDiscoveryStage,
        url: HttpUrl,
        authorization: String,
        propFindBody: String,
        depth: String,
    ): Request {
        return Request.Builder()
            .url(url)
            .tag(CaldavDiscoveryStage::class.java, stage)
            .method("PROPFIND", propFindBody.toRequestBody(XML_MEDIA_TYPE))
            .header("Depth", depth)
            .header("Authorization", authorization)
            .build()
    }

    private fun okhttp3.Response.resolveRedirect(requestUrl: HttpUrl): HttpUrl? {
        return if (isRedirect) {
            // Relative Location values resolve against the current URL; an unparsable or missing
            // one gives null and the response is treated as final.
            header("Location")
                ?.let(requestUrl::resolve)
        } else {
            null
        }
    }

    class ResponseBodyTooLargeException(bytes: Long) :
        IOException("CalDAV response exceeds $RESPONSE_BODY_BYTE_LIMIT bytes: $bytes")

    private fun okhttp3.Response.buildRequestSummary(request: Request): CaldavDiscoveryResponse {
        val requestTag = request.tag(CaldavDiscoveryStage::class.java)
            ?: CaldavDiscoveryStage.EXPLICIT_ENDPOINT
        return CaldavDiscoveryResponse(
            request = CaldavDiscoveryRequest(
                stage = requestTag,
                method = request.method,
                url = request.url,
                hasCredentials = request.header("Authorization") != null,
            ),
            statusCode = code,
            finalUrl = request.url,
        )
    }

    private fun ResponseBody.readBodyText(): String {
        val knownLength = contentLength()
        // contentLength is -1 when unknown, so this early check only catches declared oversize
        // bodies.
        if (knownLength > RESPONSE_BODY_BYTE_LIMIT) {
            throw ResponseBodyTooLargeException(knownLength)
        }
        // Presizes the buffer from a known length within the limit, so toInt cannot overflow;
        // otherwise starts at the default size.
        val output = ByteArrayOutputStream(
            knownLength
                .takeIf { it in 0..RESPONSE_BODY_BYTE_LIMIT }
                ?.toInt()
                ?: DEFAULT_BUFFER_SIZE,
        )
        byteStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var totalBytes = 0L
            while (true) {
                val length = input.read(buffer)
                if (length < 0) break
                totalBytes += length.toLong()
                // Enforced while streaming too, so a body with an unknown or false length still
                // stops just past 1 MiB.
                if (totalBytes > RESPONSE_BODY_BYTE_LIMIT) {
                    throw ResponseBodyTooLargeException(totalBytes)
                }
                output.write(buffer, 0, length)
            }
        }
        return output.toString(Charsets.UTF_8.name())
    }

    private companion object {
        /**
         * 1 MiB, i.e. 1,048,576 bytes.
         */
        const val RESPONSE_BODY_BYTE_LIMIT = 1_048_576L

        const val MAX_REDIRECTS = 5

        val XML_MEDIA_TYPE = "application/xml; charset=utf-8".toMediaType()
    }
}
