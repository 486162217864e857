/*
 * Runs the URL detector over one sentence holding an email address, a schemeless address followed
 * by a comma and an https address followed by a period, then checks the matches, their full forms
 * and the span of the first.
 */
package com.ralrazo.aurora.utils.urldetector

import com.ralrazo.aurora.utils.urldetector.detection.UrlDetector
import com.ralrazo.aurora.utils.urldetector.detection.UrlDetectorOptions
import org.junit.Assert.assertEquals
import org.junit.Test

class UrlDetectorTest {

    @Test
    fun findsAddressesWithoutEmailPartsOrClosingPunctuation() {
        val text = "Mail bob@mail.com or see www.example.com/a, https://x.org."
        val urls = UrlDetector(text, UrlDetectorOptions.Default).detect()

        assertEquals(listOf("www.example.com/a", "https://x.org"), urls.map { it.getOriginalUrl() })
        assertEquals("http://www.example.com/a", urls[0].getFullUrl())
        assertEquals("https://x.org", urls[1].getFullUrl())
        assertEquals(text.indexOf("www"), urls[0].getRange().start)
        // The end equals the comma's index, one past the match's last character, so the range end
        // is exclusive.
        assertEquals(text.indexOf(","), urls[0].getRange().end)
    }
}
