package com.ralrazo.aurora.recognition

class MatchModelSpace : MatchModel {
    private var _lastChar: Char? = null

    override val matchStart get() = null

    override fun reset() {
        _lastChar = null
    }

    override fun matchForward(charSequence: CharSequence, from: Int): Int {
        val charClass = CharClass
        // Consumes exactly one whitespace character; at the end of the text or on any other
        // character the result is -1.
        return if (from < charSequence.length && with(charClass) { charSequence.isWhitespaceAt(from) }) {
            _lastChar = ' '
            from + 1
        } else -1
    }
}
