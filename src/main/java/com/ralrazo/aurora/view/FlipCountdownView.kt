package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A count-down of hours, minutes and seconds drawn as six flip digits (HH:MM:SS). After the first
 * time is shown, only the digits that change flip.
 */
class FlipCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val digitTypes = listOf(
        FlipLayout.TimeType.HOUR1, FlipLayout.TimeType.HOUR2,
        FlipLayout.TimeType.MINUTE1, FlipLayout.TimeType.MINUTE2,
        FlipLayout.TimeType.SECOND1, FlipLayout.TimeType.SECOND2
    )

    /** The tens digits of minutes and seconds stop at 5; every other digit at 9. */
    private val digitMax = listOf(9, 9, 5, 9, 5, 9)

    private val digitViews = digitTypes.map { FlipLayout(context) }

    /** The digits on screen; null until the first time is set. */
    private var shown: FlipCountdownDigits? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        digitViews.forEachIndexed { index, view ->
            addView(view)
            // A colon after the hours and after the minutes.
            if (index == 1 || index == 3) {
                addView(TextView(context).apply { text = ":" })
            }
        }
    }

    /** Shows the time left, [millis]; with [animate] the changed digits flip, else they are set. */
    fun setTime(millis: Long, animate: Boolean = true) {
        val target = FlipCountdownDigits.fromMillis(millis)
        val last = shown
        val changed = if (last == null || !animate) 0b111111 else last.changedDigitsMask(target)
        for (index in 0 until 6) {
            if (changed and (1 shl index) == 0) continue
            val view = digitViews[index]
            if (last == null || !animate) {
                view.setValue(target.getDigit(index), digitMax[index], digitTypes[index])
            } else {
                view.smoothFlip(1, digitMax[index], digitTypes[index], false, target.getDigit(index))
            }
        }
        shown = target
    }
}
