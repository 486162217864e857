/*
 * Saves a countdown event through EventManagerApp and opens EventCountDownActivity. It lets the
 * main looper run for 500 ms, then finds the one clickable row holding the event's title and
 * checks that its texts include "5 D". The default time zone is kept when the test object is
 * created, set to UTC in setUp and restored in tearDown; the second test replaces it with a zone
 * of its own.
 */
package com.ralrazo.aurora.activity

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.nodes
import org.junit.After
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
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The countdown screen lists a countdown event with the days left to it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventCountDownActivityTest {
    /**
     * Read when the test object is created, before setUp changes the default, so tearDown can
     * restore it.
     */
    private val timeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        ComposeFrames.resume()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TestDatabase.close()
        TimeZone.setDefault(timeZone)
    }

    /**
     * Gathers the node's own text and, depth first, that of all its descendants, since a row's
     * title sits in a child node.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }) +
            node.children.flatMap { texts(it) }

    @Test
    fun aCountdownEventFiveDaysAheadShowsFiveDays() {
        val day = 86_400_000L
        // Floors now to UTC midnight, then adds five days and ten hours; with now at 3 days 5
        // hours, start is 8 days 10 hours.
        val start = System.currentTimeMillis() / day * day + 5 * day + 10 * 3_600_000L
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Flight Cd53"
                countDown = true
            }
        )

        val screen = Robolectric.buildActivity(EventCountDownActivity::class.java).setup().get()
        // 500 ms of looper time lets the screen load the event and compose its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // The row is the clickable node that holds the event's title.
        val row = nodes(screen.window.decorView).single {
            it.config.getOrNull(SemanticsActions.OnClick) != null && "Flight Cd53" in texts(it)
        }
        assertTrue(texts(row).toString(), "5 D" in texts(row))
    }

    @Test
    fun theDaysLeftAreCountedInLocalDays() {
        val day = 86_400_000L
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        // A zone an hour off UTC that keeps now on its UTC day, and an event five local days ahead
        // at a local time whose UTC time falls on the day before (00:30) or after (23:30).
        val offset = if (now % day < 22 * hour) hour else -hour
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Local"))
        // Local midnight of today, counted on the shifted scale.
        val localToday = (now + offset) / day * day
        // With +1 hour, local 00:30 five days ahead is 23:30 UTC the day before; with -1 hour,
        // local 23:30 is 00:30 UTC the day after. Counting UTC days would show 4 or 6 days, while
        // local days show 5.
        val start = localToday + 5 * day + (if (offset > 0) hour / 2 else 23 * hour + hour / 2) - offset
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + hour, "UTC")).apply {
                title = "Ferry Cd54"
                countDown = true
            }
        )

        val screen = Robolectric.buildActivity(EventCountDownActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val row = nodes(screen.window.decorView).single {
            it.config.getOrNull(SemanticsActions.OnClick) != null && "Ferry Cd54" in texts(it)
        }
        assertTrue(texts(row).toString(), "5 D" in texts(row))
    }
}
