/*
 * Checks the print page against a database opened fresh for each test. Events are saved at noon on
 * chosen days of the current month, the print screen is launched and left to settle, and then
 * either the month view's day cells or the canvases ShadowPdfDocument collected are searched for
 * the events' titles. Both tests need setUp to open the database before any save, and tearDown to
 * close it after the checks.
 */
package com.ralrazo.aurora.print

import android.content.Intent
import android.os.Looper
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.PrintEventActivity
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar

/**
 * Settings > Export print lays out the month page with its days' events, and prints it with
 * a page for each day that has timed events (PdfDocument's natives are stood in for by
 * ShadowPdfDocument).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowPdfDocument::class])
class PrintMonthTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        // ShadowPdfDocument.pages lives in a companion object and outlives each test; clearing it
        // keeps the next test's page indices starting at 0.
        ShadowPdfDocument.pages.clear()
        TestDatabase.close()
    }

    private fun saveEventAtNoon(day: Int, title: String): Calendar {
        // Only day, hour and minute change, so the year, month and current seconds stay: for day 1
        // this gives the 1st of this month at 12:00 in the device zone.
        val noon = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }
        // The event ends an hour after it starts and records the zone's id on both times.
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(noon.timeInMillis, noon.timeZone.id),
                EventDateTime(noon.timeInMillis + 3_600_000L, noon.timeZone.id)).apply { this.title = title }
        )
        return noon
    }

    // Settings opens the page with a plain launch.
    private fun openPrintPage(): PrintEventActivity {
        val screen = Robolectric.buildActivity(PrintEventActivity::class.java,
            Intent(app, PrintEventActivity::class.java)).setup().visible().get()
        // Main-looper work due within the next half second runs here, before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return screen
    }

    /**
     * Gives the indices of finished pages whose canvas drew text containing the title, in the
     * order ShadowPdfDocument.pages keeps them.
     */
    private fun pagesDrawing(title: String) = ShadowPdfDocument.pages.indices.filter { index ->
        val canvas = shadowOf(ShadowPdfDocument.pages[index])
        (0 until canvas.textHistoryCount).any { title in canvas.getDrawnTextEvent(it).text }
    }

    @Test
    fun monthPageShowsADaysEvent() {
        val noon = saveEventAtNoon(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "Print the kite club")
        val screen = openPrintPage()

        val month = screen.findViewById<PrintMonthView>(R.id.print_month_view)
        // Neighbouring months' cells can share a day number, so isCurrentMonth is needed for
        // single to find exactly one cell.
        val today = month.mItems.single { it.isCurrentMonth && it.day == noon.get(Calendar.DAY_OF_MONTH) }
        assertTrue(today.schemes.any { (it.eventData as? EventBean)?.title == "Print the kite club" })
        assertTrue(today.selected)
    }

    @Test
    fun printedDaysFollowTheMonthPageOneAPage() {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        saveEventAtNoon(today, "Print the glider meet")
        // The second event goes on the 2nd when today is the 1st, otherwise on the 1st, so the two
        // events always fall on different days.
        saveEventAtNoon(if (today == 1) 2 else 1, "Print the choir night")
        openPrintPage().findViewById<android.view.View>(R.id.print_button).performClick()

        // The month page draws both titles; each day's page after it draws its own.
        val glider = pagesDrawing("Print the glider meet")
        val choir = pagesDrawing("Print the choir night")
        assertEquals(2, glider.size)
        assertEquals(2, choir.size)
        // Index 0 is the month page, which draws both titles; each title's second hit is its own
        // day page, and the two must differ.
        assertEquals(0, glider[0])
        assertEquals(0, choir[0])
        assertTrue(glider[1] != choir[1])
    }
}
