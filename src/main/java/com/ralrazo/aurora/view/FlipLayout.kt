package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * One flip-clock cell of the countdowns: shows a number and, on a change, folds the old number
 * away around the horizontal axis and unfolds the new one.
 */
class FlipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Which part of the clock a cell shows; the digit cells (HOUR1 = tens, HOUR2 = ones ...) show one digit. */
    enum class TimeType(val digits: Int) {
        HOUR(2), MINUTE(2), SECOND(2),
        HOUR1(1), HOUR2(1), MINUTE1(1), MINUTE2(1), SECOND1(1), SECOND2(1)
    }

    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
    }

    private var currentValue = 0
    private var digits = 1

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cameraDistance = resources.displayMetrics.density * 8000f
    }

    /** Shows [value] at once, without animation. */
    fun setValue(value: Int, maxValue: Int, timeType: TimeType) {
        set(value, timeType.digits)
    }

    /** Shows [value] at once; [timeType] is "HOUR"/"Hour", "MINUTE" or "SECOND" for a one-digit cell. */
    fun setValue(value: Int, maxValue: Int, timeType: String) {
        set(value, 1)
    }

    fun initFlip(value: Int, maxValue: Int, timeType: String) = setValue(value, maxValue, timeType)

    fun setInitialValue(value: Int, maxValue: Int, timeType: String) = setValue(value, maxValue, timeType)

    /**
     * Flips to [value]; the countdowns pass one step ([count] = 1) counting down ([isMinus] = false)
     * and the cell's wrap value as [maxValue], which the cell does not use: it shows what it is given.
     */
    fun smoothFlip(count: Int, maxValue: Int, timeType: TimeType, isMinus: Boolean, value: Int) {
        flip(count, timeType.digits, value)
    }

    fun smoothFlip(count: Int, maxValue: Int, timeType: String, isMinus: Boolean, value: Int) {
        flip(count, 1, value)
    }

    fun flipTo(count: Int, maxValue: Int, timeType: String, isMinus: Boolean, value: Int) =
        smoothFlip(count, maxValue, timeType, isMinus, value)

    private fun set(value: Int, digitCount: Int) {
        animate().cancel()
        rotationX = 0f
        digits = digitCount
        currentValue = value
        textView.text = format(currentValue)
    }

    private fun flip(count: Int, digitCount: Int, value: Int) {
        digits = digitCount
        if (value == currentValue || count <= 0) {
            set(value, digitCount)
            return
        }
        currentValue = value
        animate().cancel()
        rotationX = 0f
        // First half folds the old number away, second half unfolds the new one.
        animate().rotationX(-90f).setDuration(FLIP_HALF_MILLIS).withEndAction {
            textView.text = format(currentValue)
            rotationX = 90f
            animate().rotationX(0f).setDuration(FLIP_HALF_MILLIS).start()
        }.start()
    }

    private fun format(value: Int): String =
        if (digits == 2) String.format("%02d", value) else value.toString()

    private companion object {
        const val FLIP_HALF_MILLIS = 200L
    }
}
