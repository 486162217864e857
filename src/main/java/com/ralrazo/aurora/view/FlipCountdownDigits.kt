package com.ralrazo.aurora.view

internal data class FlipCountdownDigits(
    val hourTens: Int,
    val hourOnes: Int,
    val minuteTens: Int,
    val minuteOnes: Int,
    val secondTens: Int,
    val secondOnes: Int
) {

    /**
     * Index order is hours, minutes, seconds, tens before ones, matching the bits of
     * changedDigitsMask.
     */
    fun getDigit(index: Int): Int = when (index) {
        0 -> hourTens
        1 -> hourOnes
        2 -> minuteTens
        3 -> minuteOnes
        4 -> secondTens
        5 -> secondOnes
        else -> throw IndexOutOfBoundsException("Invalid countdown digit index: $index")
    }

    fun changedDigitsMask(target: FlipCountdownDigits): Int {
        var mask = 0
        // Bit i is set when digit i differs; 12:34:56 against 12:35:00 gives 0b111000 = 56.
        for (index in 0 until 6) {
            if (getDigit(index) != target.getDigit(index)) {
                mask = mask or (1 shl index)
            }
        }
        return mask
    }

    fun toDigitsString(): String =
        "${hourTens}${hourOnes}:${minuteTens}${minuteOnes}:${secondTens}${secondOnes}"

    companion object {
        /**
         * Data class is immutable, so one shared instance can be handed out.
         */
        private val ZERO = FlipCountdownDigits(0, 0, 0, 0, 0, 0)

        fun zero(): FlipCountdownDigits = ZERO

        fun fromMillis(durationMillis: Long): FlipCountdownDigits {
            // Clamps to 0..99:59:59 so both hour digits stay single digits; 7_384_500 ms gives
            // 7384 s, which is 02:03:04.
            val totalSeconds = durationMillis.coerceIn(0L, 359_999L * 1_000L) / 1_000L
            val hours = (totalSeconds / 3_600L).toInt()
            val minutes = ((totalSeconds / 60L) % 60L).toInt()
            val seconds = (totalSeconds % 60L).toInt()
            return FlipCountdownDigits(
                hourTens = hours / 10,
                hourOnes = hours % 10,
                minuteTens = minutes / 10,
                minuteOnes = minutes % 10,
                secondTens = seconds / 10,
                secondOnes = seconds % 10
            )
        }
    }
}
