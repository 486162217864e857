package com.ralrazo.aurora.exception

/**
 * Wraps a caught error with a message naming where it happened, for the crash reports.
 */
class CustomException(message: String, cause: Throwable?) : Exception(message, cause)
