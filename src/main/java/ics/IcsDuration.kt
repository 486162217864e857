/*
 * Converts iCalendar durations between text and millis. parse strips an optional sign, reads each
 * run of digits closed by a unit letter, and sums the runs into millis. The companion's format
 * writes millis back and takes the sign as a separate flag. The two sides share only the unit
 * constants in the companion.
 */
package ics

/**
 * An iCalendar DURATION value (RFC 5545 3.3.6), such as "-PT15M", "P1D" or "P1W": parse reads one
 * into millis (negative for a leading "-"), format writes millis back.
 */
class IcsDuration {
    var millis: Long = 0L

    fun parse(text: String) {
        var s = text.trim()
        var sign = 1L
        if (s.startsWith("-")) {
            sign = -1L
            s = s.substring(1)
        } else if (s.startsWith("+")) {
            s = s.substring(1)
        }
        require(s.startsWith("P")) { "Duration must start with P: $text" }
        var total = 0L
        var inTime = false
        var number = StringBuilder()
        // Digits pile up in number until a unit letter closes them. Before a T there is no M unit,
        // so "P1M" throws while "PT1M" adds 60000.
        for (c in s.substring(1)) {
            when {
                c == 'T' -> inTime = true
                c.isDigit() -> number.append(c)
                else -> {
                    require(number.isNotEmpty()) { "Bad duration: $text" }
                    val n = number.toString().toLong()
                    total += n * when (c) {
                        'W' -> WEEK
                        'D' -> DAY
                        'H' -> HOUR
                        'M' -> if (inTime) MINUTE else throw IllegalArgumentException("Bad duration: $text")
                        'S' -> SECOND
                        else -> throw IllegalArgumentException("Bad duration: $text")
                    }
                    number = StringBuilder()
                }
            }
        }
        // Trailing digits without a unit, as in "PT15", are an error.
        require(number.isEmpty()) { "Bad duration: $text" }
        millis = sign * total
    }

    companion object {
        private const val SECOND = 1000L
        private const val MINUTE = 60 * SECOND
        private const val HOUR = 60 * MINUTE
        private const val DAY = 24 * HOUR
        private const val WEEK = 7 * DAY

        /**
         * Writes a duration of millis (>= 0), with a leading "-" when negative is set: 900000 and
         * true give "-PT15M", one day gives "P1D", 90 minutes "PT1H30M".
         */
        fun format(millis: Long, negative: Boolean): String {
            val sb = StringBuilder()
            if (negative && millis != 0L) sb.append('-')
            sb.append('P')
            var rest = millis
            // Whole weeks are written alone: two weeks give "P2W", while eight days fall through
            // and give "P8D".
            if (rest % WEEK == 0L && rest >= WEEK) {
                return sb.append(rest / WEEK).append('W').toString()
            }
            val days = rest / DAY
            rest %= DAY
            if (days > 0) sb.append(days).append('D')
            if (rest > 0 || days == 0L) {
                sb.append('T')
                val hours = rest / HOUR
                rest %= HOUR
                val minutes = rest / MINUTE
                rest %= MINUTE
                val seconds = rest / SECOND
                if (hours > 0) sb.append(hours).append('H')
                if (minutes > 0) sb.append(minutes).append('M')
                // Seconds are also written when hours and minutes are zero, so 0 gives "PT0S" and
                // one day plus 500 ms gives "P1DT0S". The text never ends in a bare T, and parts
                // below a second are dropped.
                if (seconds > 0 || (hours == 0L && minutes == 0L)) sb.append(seconds).append('S')
            }
            return sb.toString()
        }
    }
}
