package com.ralrazo.aurora.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

/**
 * J3 with the month's scrolling direction set to vertical: the calendar tab's month view is the
 * vertical month page of week rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VerticalMonthViewTest {

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        SharedPrefUtils.setMonthViewScrollDirection(0)
        AppStart.closeAll()
        TestDatabase.close()
    }

    private fun millis(day: Int, hour: Int): Long =
        Calendar.getInstance().apply {
            clear()
            set(2026, Calendar.MARCH, day, hour, 0)
        }.timeInMillis

    @Test
    fun eventShowsOnItsDayInTheVerticalMonth() {
        val start = millis(10, 9)
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Vet"
            }
        )
        // Settings > scrolling direction > vertical.
        SharedPrefUtils.setMonthViewScrollDirection(2)
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        main.switchViewType(CalendarView.TYPE_MONTH, millis(10, 12))
        shadowOf(Looper.getMainLooper()).idle()
        val view = main.getCalendarFragment().getCalendarView()
        val pager = view.mMonthVerticalViewPager
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(View.GONE, view.mMonthViewPager.visibility)

        // Other test classes' events stay in the data centre's memory; only this one's are counted.
        val day = { key: Int -> pager.page.weeks.flatMap { it.toList() }.single { it.dateKey == key } }
        val titles = { key: Int -> day(key).events.map { (it.eventData as EventBean).title } }
        assertEquals(1, titles(20260310).count { it == "Vet" })
        assertTrue("Vet" !in titles(20260311))

        // The page draws the event's title in its day's cell.
        val drawn = mutableListOf<Pair<String, Float>>()
        val canvas = object : Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text to x
                super.drawText(text, x, y, paint)
            }
        }
        pager.draw(canvas)
        // Day columns start after the week-number column.
        val weekColumn = if (view.delegate.weekFlags[3]) pager.pageStyle.weekWidth else 0
        val cellWidth = (pager.width - weekColumn) / 7f
        val column = pager.page.weeks.first { week -> week.any { it.dateKey == 20260310 } }.indexOfFirst { it.dateKey == 20260310 }
        assertTrue(drawn.any { (text, x) -> text == "Vet" && ((x - weekColumn) / cellWidth).toInt() == column })
    }
}
