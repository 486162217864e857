package com.ralrazo.aurora.recognition

internal object CharClass {

    fun isDigit(c: Char): Boolean = c in '0'..'9'

    /**
     * Only ASCII digits are accepted by isDigit, so the else branch is never reached from
     * parseDigits.
     */
    fun digitValue(c: Char): Int = when (c) {
        '0' -> 0
        '1' -> 1
        '2' -> 2
        '3' -> 3
        '4' -> 4
        '5' -> 5
        '6' -> 6
        '7' -> 7
        '8' -> 8
        '9' -> 9
        else -> 0
    }

    /**
     * ASCII letters only; other scripts do not count as word characters.
     */
    fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

    fun isWordChar(c: Char): Boolean = isLetter(c) || isDigit(c) || c == '_'

    fun startsWord(c: Char, prev: Char?): Boolean = (prev == null || !isWordChar(prev)) && isWordChar(c)

    /**
     * Non-digit characters inside the range are skipped, so "1:30" gives 130. An empty or
     * out-of-bounds range returns -1.
     */
    fun CharSequence.parseDigits(from: Int, to: Int): Int {
        if (from < 0 || to > length || from >= to) return -1
        var result = 0
        var i = from
        while (i < to) {
            if (isDigit(this[i])) {
                val digit = digitValue(this[i])
                // 溢出当成非法
                if (result > (Int.MAX_VALUE - digit) / 10) return -1
                result = result * 10 + digit
            }
            i++
        }
        return result
    }

    fun CharSequence.prevCharOrNull(index: Int): Char? =
        if (index >= 1) this[index - 1] else null

    /**
     * True at index 0 or after a non-word character; throws if index is out of range.
     */
    fun CharSequence.startsWordAt(index: Int): Boolean =
        startsWord(this[index], prevCharOrNull(index))

    fun CharSequence.isWordCharAt(index: Int): Boolean = isWordChar(this[index])

    fun CharSequence.isDigitAt(index: Int): Boolean = isDigit(this[index])

    fun CharSequence.isLetterAt(index: Int): Boolean = isLetter(this[index])

    fun CharSequence.isWhitespaceAt(index: Int): Boolean = this[index].isWhitespace()
}
