package anim

import android.animation.ValueAnimator
import android.view.View

/**
 * Animates a value from 0 to [maxValue] and redraws [view] on every frame, so the view can read
 * [currentValue] in onDraw.
 */
class FloatAnimator(
    private val view: View,
    private val maxValue: Float,
) {
    private var animator: ValueAnimator? = null
    private var value = 0f

    fun currentValue(): Float = value

    /** Starts again from 0; a run still going is cancelled first. */
    fun start(durationMs: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, maxValue).apply {
            duration = durationMs
            addUpdateListener {
                value = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }
}
