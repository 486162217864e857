package com.ralrazo.aurora.recognition

/**
 * Like the sequence matcher, but each candidate word carries a value that subclasses read through
 * matchedEntry.
 */
abstract class PairMatchModel(
    pairList: List<Pair<CharSequence, Int>>,
    private val matchLetters: Boolean,
    private val ignoreCase: Boolean,
) : MatchModel {

    /**
     * Candidate keys are compared against lowercased input when ignoreCase is set, so they must be
     * lowercase to match.
     */
    private val entries: List<PairEntry> = pairList.map { pair ->
        PairEntry(
            chars = pair.first.toList(),
            charSequence = pair.first,
            value = pair.second,
        )
    }

    var matched: PairEntry? = null
        private set
    override var matchStart: Int? = null

    private fun matchesChars(
        sequence: CharSequence,
        chars: List<Char>,
        start: Int,
        end: Int,
    ): Boolean {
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

    /**
     * Consumes whitespace then one full word run and accepts it only if it equals a key; the first
     * matching key wins.
     */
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

        // Whitespace alone, or a non-word char right away, gives -1.
        if (!any) return -1

        var matchedEntry: PairEntry? = null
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
     * Scans leftward from index inclusive and returns the index of the word's first char.
     */
    override fun matchBackward(charSequence: CharSequence, index: Int): Int {
        if (entries.isEmpty()) return -1

        val L = CharClass
        // index must point at a char here; length itself is rejected.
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

            // start holds the exclusive end of the word; end walks down to its first char.
            if (!any) start = i
            any = true
            end = i - 1
            i--
        }

        if (!any) return -1

        var matchedEntry: PairEntry? = null
        for (entry in entries) {
            if (matchesChars(charSequence, entry.chars, end, start)) {
                matchedEntry = entry
                break
            }
        }

        if (matchedEntry == null) return -1
        matched = matchedEntry
        // matchStart is left unchanged by backward matching.
        return end
    }

    /**
     * Stays null after reset until the next successful match.
     */
    open fun matchedEntry(): PairEntry? {
        return matched
    }

    override fun reset() {
        matched = null
    }

    class PairEntry(
        val chars: List<Char>,
        private val charSequence: CharSequence,
        val value: Int,
    )

}
