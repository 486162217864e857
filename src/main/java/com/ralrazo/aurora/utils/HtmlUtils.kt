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
}
