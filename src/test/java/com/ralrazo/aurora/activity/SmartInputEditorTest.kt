package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

/**
 * J6 smart input: a phrase typed into the editor's title becomes the event's date and time, in the
 * language of the device, and leaves the rest as the title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SmartInputEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestDatabase.close()
    }

    /** Types the phrase into a new event's title in the quick editor, saves, and reads it back. */
    private fun typeAndSave(phrase: String): EventBean {
        val intent = Intent(app, EventEditActivity::class.java).putExtra("event_edit_quick", true)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        val input = editor.viewHolder!!.findView(R.id.event_edit_input) as EditText
        // RecognitionSafety gives up after 100 ms; a cold JVM loads the recogniser on the first run.
        repeat(3) {
            input.setText(phrase)
            input.setText("")
        }
        input.setText(phrase)
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val syncId = shadowOf(editor).resultIntent.getStringExtra("event_sync_id")
        return EventRepository.findEventBySyncId(syncId)!!
    }

    private fun start(event: EventBean): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(event.startTime.time), ZoneId.systemDefault())

    @Test
    fun englishTomorrowAtThreeSetsTheStart() {
        Locale.setDefault(Locale.US)
        val event = typeAndSave("Dentist Qx41 tomorrow at 3pm")
        assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), start(event))
        assertEquals("Dentist Qx41", event.title)
    }

    @Test
    fun germanMorgenUm15UhrSetsTheStart() {
        Locale.setDefault(Locale.GERMANY)
        val event = typeAndSave("Zahnarzt Qx42 morgen um 15 Uhr")
        assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), start(event))
        assertEquals("Zahnarzt Qx42", event.title)
    }

    @Test
    fun anEmptyTitleIsSavedAsTyped() {
        // No title source and nothing recognised: the editor saves the event with the empty input as its title.
        assertEquals("", typeAndSave("").title)
    }
}
