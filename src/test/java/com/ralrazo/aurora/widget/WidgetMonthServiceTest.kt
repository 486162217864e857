/*
 * Saves three events for today out of start order, builds the month widget's service under
 * Robolectric, and reads back the titles drawn in the cell for today. The factory's days list is
 * laid out in rows of seven, and the row that holds today is inflated into real views so that its
 * title slots can be read. The test database is opened in the test and closed in tearDown. Events
 * left over from other test classes are deleted first, so that only these three can fill today's
 * cell.
 */
package com.ralrazo.aurora.widget

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

/** The month widget's list factory: each week row shows the events of its days. */
@RunWith(RobolectricTestRunner::class)
class WidgetMonthServiceTest {

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    private fun event(title: String, start: Long, hours: Int): EventBean {
        val zone = TimeZone.getDefault().id
        // Both ends use the default zone's id, and the end is start plus hours times 3,600,000 ms,
        // so a one-hour event at 09:00 ends at 10:00.
        return EventBean("", 0L, 0, EventDateTime(start, zone), EventDateTime(start + hours * 3_600_000L, zone)).apply {
            this.title = title
        }
    }

    @Test
    fun aListWidgetsFactoryReturnsTheEventsOfTheDayInOrder() {
        val app = RuntimeEnvironment.getApplication()
        TestDatabase.open()
        // Local midnight today; adding whole hours to it places each event inside today.
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // Other test classes' events stay in the data centre's memory; the app's own delete clears them.
        EventDataCenter.deleteEvents(EventDataCenter.getEvents(true, false, true))
        // Saved at 9, 15 and 7 hours, which is not start order, so the expected list can only come
        // out if the factory sorts by start time.
        EventManagerApp.saveEvent(event("Standup", midnight + 9 * 3_600_000L, 1))
        EventManagerApp.saveEvent(event("Review", midnight + 15 * 3_600_000L, 1))
        EventManagerApp.saveEvent(event("Breakfast", midnight + 7 * 3_600_000L, 1))

        val service = Robolectric.buildService(WidgetMonthService::class.java).create().get()
        val factory = service.onGetViewFactory(Intent()) as WidgetMonthService.MonthRemoteViewsFactory
        // A cell's index divided by 7 gives its week row and the remainder gives its column: for
        // example, index 10 is row 1, column 3.
        val index = factory.days.indexOfFirst { it.isToday }
        // Applying the RemoteViews inflates them under a FrameLayout parent, so that findViewById
        // can read their text.
        val row = factory.getViewAt(index / 7).apply(app, FrameLayout(app))
        val column = index % 7

        val titles = (0 until 3).map {
            // Title ids are grouped four to a day column, so slot it of column c is it + c * 4:
            // for example, the third slot of column 3 is 2 + 12 = 14.
            row.findViewById<TextView>(service.eventTitleIds[it + column * 4]).text.toString()
        }
        assertEquals(listOf("Breakfast", "Standup", "Review"), titles)
    }
}
