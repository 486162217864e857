package app.calendar.view

import kotlin.math.roundToInt

/**
 * Maps the font size seek bar (0..7) to the text scale 0.8..1.5 in steps of 0.1 and back.
 */
object FontScaleHelper {
    private const val MIN_SCALE = 0.8f
    private const val STEP = 0.1f
    private const val MAX_PROGRESS = 7

    fun scaleFromProgress(progress: Int): Float =
        ((MIN_SCALE + progress.coerceIn(0, MAX_PROGRESS) * STEP) * 10f).roundToInt() / 10f

    fun progressFromScale(scale: Float): Int =
        ((scale - MIN_SCALE) / STEP).roundToInt().coerceIn(0, MAX_PROGRESS)
}
