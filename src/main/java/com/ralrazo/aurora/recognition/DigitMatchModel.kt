package com.ralrazo.aurora.recognition

/**
 * matching one integer value (any value digits) range like [1-12] or [1-31]
 */
open class DigitMatchModel(vararg intRanges: IntRange) : MatchModel {
    private val _ranges = ArrayList<IntRange>()

    // match result
    private var _matchStart: Int? = null
    private var _matchEnd: Int? = null
    private var _value: Int? = null

    init {
        for (range in intRanges) {
            _ranges.add(range)
        }
    }

    override val matchStart get() = _matchStart

    open val matchEnd: Int? get() = _matchEnd

    /** The parsed number of the last match. */
    val value: Int? get() = _value

    /**
     * Only the end and the parsed value are cleared; matchStart keeps the start of the previous successful match.
     */
    override fun reset() {
        _matchEnd = null
        _value = null
    }

    override fun matchForward(charSequence: CharSequence, from: Int): Int {
        val charClass = CharClass
        // from == length is allowed; the loop then never runs and the result is -1.
        if (from < 0 || from > charSequence.length) {
            return -1
        }

        var pos = from
        var digitStart = from
        var hasStart = false
        // leading whitespace is skipped until the first digit is seen
        while (pos < charSequence.length) {
            RecognitionSafety.tickBudget()
            // Whitespace is skipped only before the first digit; after that, any non-digit,
            // including a space, ends the run.
            if (hasStart || !with(charClass) { charSequence.isWhitespaceAt(pos) }) {
                if (!with(charClass) { charSequence.isDigitAt(pos) }) {
                    break
                }
                if (!hasStart) {
                    digitStart = pos
                    hasStart = true
                }
            }
            pos++
        }

        // For " 07x" from 0, digits span 1..3 and parse to 7; if a range holds 7, 3 is returned.
        if (!hasStart || !acceptRange(digitStart, with(charClass) { charSequence.parseDigits(digitStart, pos) })) {
            return -1
        }
        _matchEnd = pos
        return pos
    }

    /**
     * Bounds are inclusive and the first range containing the value wins; _value stores the
     * parsed value, not a position.
     */
    open fun acceptRange(matchStart: Int, int: Int): Boolean {
        for (r in _ranges) {
            val min = r.first
            val max = r.last
            if (int <= max && min <= int) {
                _matchStart = matchStart
                _value = int
                return true
            }
        }
        return false
    }
}
