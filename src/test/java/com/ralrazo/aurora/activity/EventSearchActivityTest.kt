/*
 * Saves one event that starts now, then opens the search screen as the events/tasks tab does. It
 * types into the screen's Compose text field through the SetText semantics action. The title must
 * be absent before typing and listed after. The query is the leading part of the title in
 * different letter case, so the search matches part of a title regardless of case. The looper is
 * run for 300 ms after each step so the results can recompose.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.nodes
import org.junit.After
import org.junit.Assert.assertFalse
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

/** The search of the events/tasks tab finds an event by part of its title. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventSearchActivityTest {

    @Before
    fun setUp() {
        ComposeFrames.resume()
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    /**
     * Collects the Text values of every semantics node, each node's values joined with spaces;
     * nodes without text are dropped.
     */
    private fun texts(root: View): List<String> =
        nodes(root).mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } }

    @Test
    fun typingPartOfATitleListsTheEvent() {
        // The event starts at the current time and lasts one hour.
        val now = System.currentTimeMillis()
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(now, "UTC"), EventDateTime(now + 3_600_000L, "UTC")).apply {
                title = "Kayak trip Sr61"
            }
        )
        // As the events/tasks tab's popup opens it (TaskEventsFragment.onSearchClick).
        val app = RuntimeEnvironment.getApplication()
        // view_type 1 is the value the tab's popup passes.
        val intent = Intent(app, EventSearchActivity::class.java).putExtra("view_type", 1)
        val screen = Robolectric.buildActivity(EventSearchActivity::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(300))
        // Before any query the event is not listed.
        assertFalse("Kayak trip Sr61" in texts(screen.window.decorView))

        // The first node that offers a SetText action is taken as the search field.
        val field = nodes(screen.window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Invoking SetText replaces the field's text in one step, as if the whole query had been
        // typed.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("kayak TRIP sr6"))
        looper.idleFor(Duration.ofMillis(300))

        assertTrue(texts(screen.window.decorView).toString(), "Kayak trip Sr61" in texts(screen.window.decorView))
    }
}
