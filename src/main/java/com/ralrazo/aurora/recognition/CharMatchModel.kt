package com.ralrazo.aurora.recognition

/**
 * Matches a run of one repeated char chosen from the allowed set, after optional leading
 * whitespace.
 */
class CharMatchModel(
    private val chars: List<Char>,
) : MatchModel {

    private var currentChar: Char? = null
    override var matchStart: Int? = null

    override fun matchForward(charSequence: CharSequence, index: Int): Int {
        if (chars.isEmpty()) return -1

        val L = CharClass
        // index equal to length is allowed; it yields no match since the loop never runs.
        if (index < 0 || index > charSequence.length) return -1

        var matchN = false
        var matchStart = index
        var i = index

        // skip leading whitespace, then consume repeats of a single allowed char
        while (i < charSequence.length) {
            RecognitionSafety.tickBudget()

            if (!matchN && with(CharClass) { charSequence.isWhitespaceAt(i) }) {
                // allow skipping leading whitespace before any letter is matched
                i++
                continue
            }

            val c = charSequence[i]
            val cur = currentChar
            val ok =
                if (cur != null) {
                    c == cur
                } else {
                    chars.contains(c)
                }

            if (!ok) break

            // The first accepted char locks the run, so "aab" with chars [a,b] stops before b.
            if (cur == null) currentChar = c

            if (!matchN) {
                // lock start to the first non-whitespace char
                matchStart = i
                matchN = true
            }

            i++
        }

        // Whitespace alone is not a match.
        if (!matchN) return -1

        this.matchStart = matchStart
        return i
    }

    /**
     * matchStart is not cleared here; it keeps the last successful start.
     */
    override fun reset() {
        currentChar = null
    }

}
