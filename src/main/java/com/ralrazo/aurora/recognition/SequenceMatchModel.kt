package com.ralrazo.aurora.recognition

/**
 * Matches a whole word, after leading whitespace, against a list of exact candidate words.
 */
open class SequenceMatchModel(
    charSequences: List<CharSequence>,
    private val matchLetters: Boolean = false,
    private val ignoreCase: Boolean = true,
) : MatchModel {

    /**
     * Entry chars are compared against lowercased input when ignoreCase is set, so candidates must
     * already be lowercase to match.
     */
    private val entries: List<PatternEntry> = charSequences
        .map { PatternEntry(it.toList(), it) }

    private var matched: PatternEntry? = null
    override var matchStart: Int? = null

    override fun matchForward(charSequence: CharSequence, index: Int): Int {
        if (entries.isEmpty()) return -1

        val L = CharClass
        if (index < 0 || index > charSequence.length) return -1

        var start = index
        var end = index
        var any = false
        var i = index

        while (i < charSequence.length) {
            RecognitionSafety.tickBudget()

            if (!any && with(CharClass) { charSequence.isWhitespaceAt(i) }) {
                i++
                continue
            }

            // The word ends at the first char outside the allowed class, so a candidate must equal
            // the whole run, not a prefix.
            val ok = if (matchLetters) {
                with(CharClass) { charSequence.isWordCharAt(i) }
            } else {
                with(CharClass) { charSequence.isLetterAt(i) }
            }
            if (!ok) break

            if (!any) start = i
            any = true
            end = i + 1
            i++
        }

        if (!any) return -1

        // First listed candidate wins when several match.
        var matchedEntry: PatternEntry? = null
        for (entry in entries) {
            if (matchesChars(charSequence, entry.chars, start, end)) {
                matchedEntry = entry
                break
            }
        }

        if (matchedEntry == null) return -1
        matched = matchedEntry
        matchStart = start
        return end
    }

    /**
     * Scans leftward from index inclusive, skipping trailing whitespace, and returns the start of
     * the word.
     */
    override fun matchBackward(charSequence: CharSequence, index: Int): Int {
        if (entries.isEmpty()) return -1

        val L = CharClass
        // Unlike forward matching, index must point at a char, so length itself is rejected.
        if (index < 0 || index >= charSequence.length) return -1

        var end = index + 1
        var start = end
        var any = false
        var i = end

        while (i > 0) {
            RecognitionSafety.tickBudget()

            if (!any && with(CharClass) { charSequence.isWhitespaceAt(i - 1) }) {
                i--
                continue
            }

            val ok = if (matchLetters) {
                with(CharClass) { charSequence.isWordCharAt(i - 1) }
            } else {
                with(CharClass) { charSequence.isLetterAt(i - 1) }
            }
            if (!ok) break

            // start becomes the exclusive end of the word; end walks down to its first char.
            if (!any) start = i
            any = true
            end = i - 1
            i--
        }

        if (!any) return -1

        var matchedEntry: PatternEntry? = null
        for (entry in entries) {
            if (matchesChars(charSequence, entry.chars, end, start)) {
                matchedEntry = entry
                break
            }
        }

        if (matchedEntry == null) return -1
        matched = matchedEntry
        // matchStart is not updated on backward matches.
        return end
    }

    fun matchesChars(
        sequence: CharSequence,
        chars: List<Char>,
        start: Int,
        end: Int,
    ): Boolean {
        // Length must match exactly, which also keeps the indexed reads in range.
        if (chars.isEmpty() || chars.size != (end - start)) return false

        var offset = 0
        for (expectedChar in chars) {
            if (ignoreCase) {
                val actual = sequence[start + offset].lowercaseChar()
                if (expectedChar != actual) {
                    return false
                }
            } else {
                val actual = sequence[start + offset]
                if (expectedChar != actual) {
                    return false
                }
            }
            offset++
        }
        return true
    }

    override fun reset() {
        matched = null
    }

    class PatternEntry(
        val chars: List<Char>,
        private val charSequence: CharSequence,
    )

}
