package com.ralrazo.aurora.model

import com.microsoft.identity.client.exception.MsalException

/**
 * Appends the MSAL error code and exception class name to the message only when the cause is an
 * MsalException.
 */
class AppException(message: String, e: Throwable? = null) : Exception(message + if(e is MsalException) " errorCode:${e.errorCode} ${e::class.java.simpleName} " else "", e)
