package com.ralrazo.aurora.utils.urldetector.detection

import com.ralrazo.aurora.utils.urldetector.Url
import com.ralrazo.aurora.utils.urldetector.UrlRange

/**
 * Finds the web addresses in a text: addresses with a scheme ("https://a.com/x"), addresses
 * starting with "www." and bare host names with a letter top-level domain ("a.com/x"). Parts of
 * e-mail addresses are not reported, and closing punctuation after an address is left out.
 */
class UrlDetector(private val content: String, private val options: UrlDetectorOptions) {

    /** The addresses in the order they appear in the text. */
    fun detect(): List<Url> {
        val urls = ArrayList<Url>()
        for (match in URL_PATTERN.findAll(content)) {
            val start = match.range.first
            var end = match.range.last + 1
            while (end > start && content[end - 1] in TRAILING_PUNCTUATION) {
                end--
            }
            // A name next to '@' belongs to an e-mail address.
            if (end <= start || (start > 0 && content[start - 1] == '@') ||
                (end < content.length && content[end] == '@')
            ) {
                continue
            }
            urls.add(Url(content.substring(start, end), UrlRange(start, end)))
        }
        return urls
    }

    private companion object {
        val URL_PATTERN = Regex(
            "(?i)\\b(?:[a-z][a-z0-9+.-]*://[^\\s<>\"]+|www\\.[^\\s<>\"]+|" +
                "(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}(?::\\d{1,5})?(?:[/?#][^\\s<>\"]*)?)(?![\\w@.-]*@)"
        )
        val TRAILING_PUNCTUATION = charArrayOf('.', ',', ';', ':', '!', '?', ')', ']', '}', '\'', '"')
    }
}
