package com.ralrazo.aurora.utils

/**
 * Helpers for event and task descriptions that may hold HTML (synced from Google, Outlook,
 * iCloud, CalDAV or written by the rich editor).
 */
object HtmlUtils {

    private val htmlTag = Regex("<(/?[a-zA-Z][a-zA-Z0-9]*)(\\s[^<>]*)?/?>|&(#\\d+|[a-zA-Z]+);")

    /** True when the text holds an HTML tag or entity, so it is shown through the HTML formatter. */
    @JvmStatic
    fun isHtml(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        return htmlTag.containsMatchIn(text)
    }

    /**
     * Stored iCalendar lines keep &, <, >, " and ' as HTML entities; escape writes that form and
     * unescape reads it back to the text the server sent.
     */
    @JvmStatic
    fun escape(text: String): String = buildString(text.length) {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&#39;")
                else -> append(c)
            }
        }
    }

    @JvmStatic
    fun unescape(text: String): String =
        text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&")
}
