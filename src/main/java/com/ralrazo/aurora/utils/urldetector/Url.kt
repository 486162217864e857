package com.ralrazo.aurora.utils.urldetector

/**
 * A web address found in a text: the text as written and where it stands. The range can be moved
 * by the caller, e.g. to trim a leading space before a span is set on it.
 */
class Url(private val originalUrl: String, private val range: UrlRange) {

    fun getOriginalUrl(): String = originalUrl

    /** The address with a scheme, "http://" when the text has none, e.g. "www.a.com" gives "http://www.a.com". */
    fun getFullUrl(): String =
        if (SCHEME.containsMatchIn(originalUrl)) originalUrl else "http://$originalUrl"

    fun getRange(): UrlRange = range

    private companion object {
        val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")
    }
}

/** Start (inclusive) and end (exclusive) character index of an address in its text. */
class UrlRange(var start: Int, var end: Int)
