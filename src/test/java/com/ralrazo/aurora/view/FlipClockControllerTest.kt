package com.ralrazo.aurora.view

import android.widget.FrameLayout
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The countdown flip clock: the first update shows the remaining time on the flip cells at
 * once, two digits in the combined cells and one in each digit cell.
 */
@RunWith(RobolectricTestRunner::class)
class FlipClockControllerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun cell(root: FrameLayout, id: Int): FlipLayout =
        FlipLayout(context).also { it.id = id; root.addView(it) }

    private fun FlipLayout.text(): String = (getChildAt(0) as TextView).text.toString()

    @Test
    fun firstUpdateShowsHoursMinutesAndSecondsOfTheCountdown() {
        val root = FrameLayout(context)
        val hour = cell(root, R.id.flip_hour)
        val minute = cell(root, R.id.flip_minute)
        val secondTens = cell(root, R.id.flip_second_1)
        val secondOnes = cell(root, R.id.flip_second_2)
        val controller = FlipClockController()
        controller.bindFlipLayouts(root, false)

        // 1 h 02 min 37 s and a fraction of a second, which is dropped.
        controller.setTimeFromMillis(3_757_900L)

        assertEquals("01", hour.text())
        assertEquals("02", minute.text())
        assertEquals("3", secondTens.text())
        assertEquals("7", secondOnes.text())
    }

    @Test
    fun highlightedCountdownStaysWholeWhenItDropsBelowOneHundredHours() {
        val controller = FlipClockController()
        val res = R.string.phrase_user_offer_will_end
        controller.formatHighlightedTime(context, 100 * 3_600_000L, res)
        controller.formatHighlightedTime(context, 100 * 3_600_000L - 1_000, res)
        val text = controller.formatHighlightedTime(context, 100 * 3_600_000L - 2_000, res)
        assertEquals(context.getString(res, "99:59:58"), text.toString())
    }
}
