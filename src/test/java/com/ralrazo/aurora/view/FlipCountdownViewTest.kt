package com.ralrazo.aurora.view

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The sale pages' count-down (SeasonAutumn): the time left is shown as HH:MM:SS flip digits.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FlipCountdownViewTest {

    private fun shownText(view: FlipCountdownView): String = (0 until view.childCount).joinToString("") {
        when (val child = view.getChildAt(it)) {
            is FlipLayout -> (child.getChildAt(0) as TextView).text
            is TextView -> child.text
            else -> ""
        }
    }

    @Test
    fun timeLeftIsShownAsHoursMinutesSeconds() {
        val view = FlipCountdownView(RuntimeEnvironment.getApplication())
        // 7,384,500 ms is 7384 s: 2 h, 3 min, 4 s; the half second is dropped.
        view.setTime(7_384_500L)
        assertEquals("02:03:04", shownText(view))
        // Without animation every digit is set at once.
        view.setTime(59_000L, animate = false)
        assertEquals("00:00:59", shownText(view))
    }
}
