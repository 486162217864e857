package com.ralrazo.aurora.drivesync.error

import com.lorberio.libsync.ErrorCode
import com.lorberio.libsync.ThrowableHandler
import com.lorberio.libsync.SyncErrorInfo
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpResponseException
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/**
 * Drive sync error mapper implementing [EventRepository].
 * 
 * Maps exceptions (including Google library exceptions) to error codes.
 */
class DriveErrorMapper : ThrowableHandler {
    /**
     * formatThrowable, truncateMessage and formatStackTrace live in this companion so that callers
     * can use them without creating a mapper.
     */
    companion object ThrowableFormatter {
        private const val MESSAGE_TRUNCATE_LIMIT = 800

        fun truncateMessage(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            // A message that carries both "[position" and "showing" is returned whole, however
            // long, so that the parse location it describes is never cut off.
            if (raw.contains("[position", ignoreCase = true) && raw.contains("showing", ignoreCase = true)) {
                return raw
            }
            // Only messages longer than MESSAGE_TRUNCATE_LIMIT (800 chars) are shortened; null,
            // empty or blank input gives "".
            return if (raw.length > MESSAGE_TRUNCATE_LIMIT) {
                com.ralrazo.aurora.drivesync.error.JsonErrorUtils.truncateSegment(raw, MESSAGE_TRUNCATE_LIMIT)
            } else {
                raw
            }
        }

        /**
         * Builds a short summary: the class name and message, then the direct cause (one level
         * only), then at most the top two stack frames, each on its own line. A null throwable
         * gives "".
         */
        fun formatThrowable(throwable: Throwable?): String {
            if (throwable == null) return ""
            val message = truncateMessage(throwable.message)
            return StringBuilder().apply {
                append(throwable::class.java.name)
                if (message.isNotBlank()) {
                    append(": ").append(message)
                }
                append("\n")

                throwable.cause?.let { cause ->
                    val causeMessage = truncateMessage(cause.message)
                    append("cause=").append(cause::class.java.name)
                    if (causeMessage.isNotBlank()) {
                        append(": ").append(causeMessage)
                    }
                    append("\n")
                }

                // Only the first two frames are kept, so the summary stays small enough to use as
                // debugInfo and in reports.
                val stackTrace = throwable.stackTrace
                if (stackTrace.isNotEmpty()) {
                    append(stackTrace[0]).append("\n")
                }
                if (stackTrace.size > 1) {
                    append(stackTrace[1]).append("\n")
                }
            }.toString()
        }
    
        fun formatStackTrace(throwable: Throwable): String {
            return StringBuilder().apply {
                val message = throwable.message
                if (!message.isNullOrBlank()) {
                    append(message).append("\n")
                }
                throwable.stackTrace.forEach { element ->
                    append(element).append("\n")
                }
            }.toString()
        }
    }

    /**
     * Map throwable to sync event.
     * 
     * @param jobName Job name
     * @param throwable Throwable to map
     * @param extraMessage Optional extra message
     * @return Sync error info
     */
    override fun handleThrowable(jobName: String, throwable: Throwable, extraMessage: String?): SyncErrorInfo {
        // For example, job "upload" with SocketException("Broken pipe") gives "upload,
        // java.net.SocketException: Broken pipe\n" followed by the top frames.
        val errMsg = "$jobName, ${ThrowableFormatter.formatThrowable(throwable)}"

        // Every error is reported before it is classified, whichever branch it lands in.
        reportError(errMsg, throwable, extraMessage)

        // Branch order matters because the first matching type wins.
        // UserRecoverableAuthIOException and GoogleJsonResponseException are IOExceptions and are
        // caught first. NoRouteToHostException and ConnectException are SocketExceptions, so their
        // own checks must stay above or inside the SocketException branch. SSLHandshakeException
        // is an SSLException, so it is tested inside that branch. SocketTimeoutException is not a
        // SocketException, which is why it has a branch of its own.
        when (throwable) {
            is UserRecoverableAuthIOException,
            is UserRecoverableAuthException -> {
                return SyncErrorInfo(
                    errorCode = ErrorCode.DRIVE_GOOGLE_PERMISSION,
                    message = errMsg,
                    cause = throwable
                )
            }
            is GoogleJsonResponseException -> {
                // A 403 is always treated as quota exceeded, and a 401 as a permission problem
                // that needs the user to sign in again.
                when (throwable.statusCode) {
                    401 -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.DRIVE_GOOGLE_PERMISSION,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                    403 -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                    404 -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.DRIVE_GOOGLE_FILE_NOT_FOUND,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                    else -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.DRIVE_GOOGLE_ERROR,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                }
            }
            is SocketTimeoutException -> {
                return SyncErrorInfo(
                    errorCode = ErrorCode.NETWORK_CONNECT_TIMEOUT,
                    message = errMsg,
                    cause = throwable
                )
            }
            is UnknownHostException, is NoRouteToHostException -> {
                when (throwable) {
                    is NoRouteToHostException -> {
                        // Only a NoRouteToHostException whose message contains "Address not
                        // available" gets the IP-specific code; a null message falls through to
                        // NETWORK_HOST_UNKNOWN.
                        if (throwable.message?.contains("Address not available", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_HOST_UNKNOWN_IP,
                                message = errMsg,
                                cause = throwable
                            )
                        } else {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_HOST_UNKNOWN,
                                message = errMsg,
                                cause = throwable
                            )
                        }
                    }
                    else -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.NETWORK_HOST_UNKNOWN,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                }
            }
            is SocketException -> {
                when (throwable) {
                    is ConnectException -> {
                        // The code is chosen from message text; the first match wins, and a null
                        // message ends in NETWORK_CONNECT_EXCEPTION.
                        if (throwable.message?.contains("refused", ignoreCase = true) == true) {
                            // Of all the codes in this method, only refused, software abort and
                            // reset are marked retryable.
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_CONNECTION_REFUSED,
                                retryable = true,
                                message = errMsg,
                                cause = throwable
                            )
                        } else if (throwable.message?.contains("Permission denied", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_CONNECT_PERMISSION_DENIED,
                                message = errMsg,
                                cause = throwable
                            )
                        } else {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_CONNECT_EXCEPTION,
                                message = errMsg,
                                cause = throwable
                            )
                        }
                    }
                    else -> {
                        // These substrings are tested in order, so a message that matches more
                        // than one gets the earliest code. A null message ends in
                        // NETWORK_SOCKET_EXCEPTION.
                        if (throwable.message?.contains("Software caused connection abort", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_CONNECTION_SOFTWARE_ABORT,
                                retryable = true,
                                message = errMsg,
                                cause = throwable
                            )
                        } else if (throwable.message?.contains("Connection reset", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_CONNECTION_RESET,
                                retryable = true,
                                message = errMsg,
                                cause = throwable
                            )
                        }
                        else if (throwable.message?.contains("unreachable", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_UNREACHABLE,
                                message = errMsg,
                                cause = throwable
                            )
                        } else if (throwable.message?.contains("Read timed out", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_READ_TIMEOUT,
                                message = errMsg,
                                cause = throwable
                            )
                        } else if (throwable.message?.contains("Broken pipe", ignoreCase = true) == true) {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_BROKEN_PIPE,
                                message = errMsg,
                                cause = throwable
                            )
                        } else {
                            return SyncErrorInfo(
                                errorCode = ErrorCode.NETWORK_SOCKET_EXCEPTION,
                                message = errMsg,
                                cause = throwable
                            )
                        }
                    }
                }
            }
            is MissionException -> {
                // MissionException is classified by its cause and uses its own debug text, which
                // is built from the cause rather than from errMsg.
                return mapMissionException(jobName, throwable)
            }
            is SSLException -> {
                when (throwable) {
                    is SSLHandshakeException -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.NETWORK_SSL_CLOSE,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                    else -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.NETWORK_SSL_EXCEPTION,
                            message = errMsg,
                            cause = throwable
                        )
                    }
                }
            }
            else -> {
                // Fallback: message/stack heuristics
                val flatten = ThrowableFormatter.formatThrowable(throwable)
                // The quota check runs before the auth check, so text that matches both is
                // reported as quota exceeded.
                if (isQuotaExceeded(flatten)) {
                    return SyncErrorInfo(
                        errorCode = ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED,
                        message = errMsg,
                        cause = throwable
                    )
                }
                // Text is matched against the flattened summary, so a match in the cause or the
                // top two frames counts as well as one in the message.
                if (isAuthRelated(flatten)) {
                    return SyncErrorInfo(
                        errorCode = ErrorCode.DRIVE_GOOGLE_PERMISSION,
                        message = errMsg,
                        cause = throwable
                    )
                }
                return SyncErrorInfo(
                    errorCode = ErrorCode.UNKNOWN,
                    message = errMsg,
                    cause = throwable
                )
            }
        }
    }

    /**
     * Heuristic: check if the error message indicates GoogleAccountCredential/auth-required errors
     */
    fun isAuthRelated(flatten: String): Boolean {
        if (flatten.isBlank()) return false
        // All three checks ignore case. Blank input is never auth-related.
        return flatten.contains("com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential", ignoreCase = true)
                || flatten.contains("UserRecoverableAuth", ignoreCase = true)
                || flatten.contains("AccountNotPresent", ignoreCase = true)
    }

    /**
     * Heuristic: check Google storage quota exceeded example: 403 ... storageQuotaExceeded
     */
    fun isQuotaExceeded(flatten: String): Boolean {
        if (flatten.isBlank()) return false
        // Both "storageQuotaExceeded" and "403" must appear somewhere in the text; the "403" need
        // not sit next to it.
        return flatten.contains("storageQuotaExceeded", ignoreCase = true) && flatten.contains("403")
    }

    /**
     * Map MissionException based on its cause
     */
    fun mapMissionException(
        jobName: String,
        e: MissionException
    ): SyncErrorInfo {
        val cause = e.cause

        // Check cause exception for specific error types
        val missionCode = e.missionCode
        // With a null cause the summary part is "", leaving for example "sync MISSION_FAIL, ". A
        // null missionCode prints "MISSION_FAIL".
        val errMsg = "$jobName ${missionCode?.name ?: "MISSION_FAIL"}, ${ThrowableFormatter.formatThrowable(cause)}"
        // Only IOException causes with one of these messages get a specific code; any other cause,
        // or no cause, falls through to MISSION_FAIL.
        when (cause) {
            is IOException -> {
                // Check for specific IOException types
                when {
                    cause.message?.contains("No space left on device", ignoreCase = true) == true -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.PHONE_STORAGE_FULL,
                            message = errMsg,
                            cause = cause
                        )
                    }
                    cause.message?.contains("Invalid file path", ignoreCase = true) == true -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.FILE_PATH_INVALID,
                            message = errMsg,
                            cause = cause
                        )
                    }
                    cause.message?.contains("No such file or directory", ignoreCase = true) == true -> {
                        return SyncErrorInfo(
                            errorCode = ErrorCode.FILE_NOT_FOUND,
                            message = errMsg,
                            cause = cause
                        )
                    }
                }
            }
        }
        
        // Any other mission failure, with the mission's log file attached
        return SyncErrorInfo(
            errorCode = ErrorCode.MISSION_FAIL,
            message = errMsg,
            cause = cause ?: e,
            file = e.logFile
        )
    }

    /**
     * Reporting never propagates: everything, including failures while building the text, is
     * caught and passed to DataReportUtils.
     */
    fun reportError(
        errMsg: String,
        throwable: Throwable,
        extra: String?
    ) {
        try {
            val finalErr = buildString {
                append(errMsg)
                if (!extra.isNullOrBlank()) {
                    append(" ").append(extra)
                }
                // If MissionException indicates a parse error, include the JSON segment from the file if possible
                if (throwable is MissionException && throwable.missionCode == MissionException.MissionCode.MISSION_JSON_PARSE_ERROR) {
                    val segment = com.ralrazo.aurora.drivesync.error.JsonErrorUtils.extractJsonSegment(throwable, maxLength = 800)
                    // An empty segment or snippet adds nothing, so the header line never appears
                    // alone.
                    if (segment.isNotEmpty()) {
                        append("\nJSON segment (around error): ").append(segment)
                    }
                } else if (throwable is JsonSyntaxException || throwable is MalformedJsonException || throwable.cause is JsonSyntaxException || throwable.cause is MalformedJsonException) {
                    val snippet = com.ralrazo.aurora.drivesync.error.JsonErrorUtils.extractParseErrorSnippet(throwable, maxLength = 800)
                    if (snippet.isNotEmpty()) {
                        append("\nJSON segment (around error): ").append(snippet)
                    }
                }
            }

            // Thrown and caught right away so the report carries this stack trace
            throw JobException(finalErr, throwable)
            
        } catch (throwable: Throwable) {
            // This also catches any exception raised by the JSON helpers, so reporting never
            // breaks the mapping that follows it.
            DataReportUtils.reportException(throwable)
        }
    }

    /**
     * Create exception for specific error code (used for testing)
     */
    fun createSampleThrowable(code: ErrorCode): Throwable {
        // The when covers every ErrorCode without an else, so adding a code requires a case here
        // before this compiles.
        val throwable = when (code) {
            ErrorCode.DRIVE_GOOGLE_PERMISSION -> UserRecoverableAuthIOException(
                UserRecoverableAuthException(
                    "test NeedRemoteAuth",
                    null
                )
            )
            // Plain RuntimeExceptions here reach the message-heuristic fallback in mapError rather
            // than a typed branch.
            ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED -> {
                RuntimeException("403 storageQuotaExceeded")
            }
            ErrorCode.DRIVE_GOOGLE_FILE_NOT_FOUND -> RuntimeException("404 ")
            // Status code 0 falls into the else branch of the GoogleJsonResponseException mapping.
            ErrorCode.DRIVE_GOOGLE_ERROR -> GoogleJsonResponseException(
                HttpResponseException.Builder(0, "test unknown", null),
                null
            )
            // This sample uses MISSION_JSON_PARSE_ERROR, so reporting it also takes the JSON
            // segment path.
            ErrorCode.MISSION_FAIL -> MissionException(
                MissionException.MissionCode.MISSION_JSON_PARSE_ERROR,
                MissionException.MissionCode.MISSION_JSON_PARSE_ERROR.name,
                IOException("mission fail")
            )
            ErrorCode.PHONE_STORAGE_FULL -> MissionException(
                MissionException.MissionCode.MISSION_ZIP_PACK,
                MissionException.MissionCode.MISSION_ZIP_PACK.name,
                IOException("No space left on device")
            )
            ErrorCode.FILE_NOT_FOUND -> MissionException(
                MissionException.MissionCode.MISSION_ZIP_PACK,
                MissionException.MissionCode.MISSION_ZIP_PACK.name,
                IOException("No such file or directory")
            )
            ErrorCode.FILE_PATH_INVALID -> MissionException(
                MissionException.MissionCode.MISSION_ZIP_PACK,
                MissionException.MissionCode.MISSION_ZIP_PACK.name,
                IOException("Invalid file path")
            )
            ErrorCode.NETWORK_CONNECT_EXCEPTION -> ConnectException("test connect exception ")
            ErrorCode.NETWORK_CONNECT_TIMEOUT -> SocketTimeoutException("test connect timeout")
            ErrorCode.NETWORK_CONNECTION_REFUSED -> ConnectException("test connect refused")
            ErrorCode.NETWORK_CONNECT_PERMISSION_DENIED -> ConnectException("test connect permission denied")
            ErrorCode.NETWORK_UNREACHABLE -> SocketException("test Network is unreachable")
            ErrorCode.NETWORK_HOST_UNKNOWN -> UnknownHostException("test host unknown")
            ErrorCode.NETWORK_HOST_UNKNOWN_IP -> NoRouteToHostException("test Address not available")
            ErrorCode.NETWORK_SSL_CLOSE -> SSLHandshakeException("test ssl close")
            ErrorCode.NETWORK_READ_TIMEOUT -> SocketTimeoutException("test read timeout")
            ErrorCode.NETWORK_CONNECTION_RESET -> SocketException("test connection reset")
            ErrorCode.NETWORK_CONNECTION_SOFTWARE_ABORT -> SocketException("test connection software abort")
            ErrorCode.NETWORK_SSL_EXCEPTION -> SSLException("test ssl exception")
            ErrorCode.NETWORK_SOCKET_EXCEPTION -> SocketException("test socket exception")
            ErrorCode.NETWORK_BROKEN_PIPE -> SocketException("test Broken pipe")
            ErrorCode.UNKNOWN -> Throwable("test unknown")
        }

        // This always throws and never returns normally; the Throwable return type only matters to
        // callers that catch it.
        throw throwable
    }

}
