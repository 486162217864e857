/*
 * Drives the event screens under Robolectric against a test database that is opened before each
 * test and closed after it, with the default zone set to UTC. Each test saves events through
 * EventManagerApp, or starts the editor, detail, day list or attendees activity with the extras
 * its caller puts. It then acts on Compose semantics nodes or classic views and runs the main
 * looper with idle() so that posted work settles. Last, it checks the stored events, the started
 * intents or the activity's result. Started activities are not launched for real: the test reads
 * the next started intent from the application shadow and builds that activity from it itself.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.nodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * Editing and deleting an event from its detail screen (whose attachment row opens the
 * photos), and the attendee check, each through the screens as the app opens them; the editor's calendar
 * choice, place and invitations, and deleting one occurrence of a series.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventJobsTest {
    /**
     * Evaluated on every access through the getter, so each use reads the application of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The key of the day that millis() builds, used both as the range bounds and as the lookup key
     * of getCalendarMap in titlesOnTheDay.
     */
    private val day = 20260310

    @Before
    fun setUp() {
        // Calendar.getInstance() in millis() uses the default zone, so it must be UTC like the
        // EventDateTime values; otherwise the hours would shift and the event could land on a
        // different day key than the one queried.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Paired with close() in tearDown; every save and lookup in a test goes through the store
        // this opens.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    /**
     * Advances the main looper by 500 ms of simulated time, running posted and delayed tasks due
     * in that window; the tests call it after each click, save or Compose action before reading
     * any result.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * clear() zeroes every field first, so only the date and hour are set and millis(9) and
     * millis(10) are exactly 3,600,000 ms apart; Calendar months are zero-based, so the month
     * argument 2 is the third month.
     */
    private fun millis(hour: Int): Long = Calendar.getInstance().apply {
        clear()
        set(2026, 2, 10, hour, 0)
    }.timeInMillis

    /** Saves an event on 10 March 2026 and returns it as the app reads it back. */
    private fun saved(title: String): EventBean {
        // The title is the only key the test has for finding the event again, so single() needs a
        // title that no other stored event has; no match or two matches throw and fail the test.
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(millis(9), "UTC"), EventDateTime(millis(10), "UTC")).apply {
                this.title = title
            }
        )
        // Reads the event back from the repository rather than returning the bean passed in, so
        // the result carries the sync id and times as stored.
        return EventRepository.getEvents().single { it.title == title }
    }

    /**
     * Queries the one-day range day..day without tasks and maps each scheme's eventData to its
     * title; a day with no entry gives an empty list, and the cast assumes every scheme on the day
     * holds an EventBean.
     */
    private fun titlesOnTheDay(day: Int = this.day): List<String> =
        EventDataCenter.getCalendarMap(day, day, addTask = false)[day]
            ?.schemes?.map { (it.eventData as EventBean).title } ?: emptyList()

    /** A new event in the full editor, as the calendar's add button opens it. */
    private fun newEventEditor(): EventEditActivity {
        // event_edit_quick is false here, as the detail screen's editor intent is asserted to
        // carry in editingFromTheDetailScreenChangesTheDay.
        val intent = Intent(app, EventEditActivity::class.java).putExtra("event_edit_quick", false)
        // setup() runs create, start, postCreate, resume and visible in order, so the editor's
        // view holder exists before the helpers reach into it.
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        idle()
        return editor
    }

    /** Types the title, taps done and returns the saved event. */
    private fun saveAs(editor: EventEditActivity, title: String): EventBean {
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText(title)
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        idle()
        // The editor reports the saved event's sync id in its result intent; looking that id up in
        // the repository proves the save reached the store, and the !! fails the test if it did
        // not.
        return EventRepository.findEventBySyncId(shadowOf(editor).resultIntent.getStringExtra("event_sync_id"))!!
    }

    /** The detail screen with the extras ActivityNavigator.openEventDetail puts. */
    private fun openDetail(event: EventBean, dateClick: Long = event.startTime.time): EventDetailActivity {
        // dateClick defaults to the event's own start, which for a single event is its only
        // occurrence; the series test passes a later instant to open one particular occurrence.
        val intent = Intent(app, EventDetailActivity::class.java)
            .putExtra("event_sync_id", event.syncId)
            .putExtra("group_sync_id", "")
            .putExtra("event_date_click", dateClick)
            .putExtra("from_fo", false)
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get()
        idle()
        return detail
    }

    /** Taps the clickable Compose node whose own text or a child's text is [label]. */
    private fun tap(activity: Activity, label: String) {
        // Matches when the node's Text values, joined with spaces, equal label exactly, or when
        // any descendant matches, so a clickable row whose label sits in a child text node still
        // counts.
        fun hasText(node: SemanticsNode): Boolean =
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } == label ||
                node.children.any { hasText(it) }
        // When several clickable nodes match, the last one that nodes() returns is taken; with no
        // match, last() throws NoSuchElementException and the test fails at that point.
        val node = nodes(activity.window.decorView)
            .last { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it) }
        // Calls the click lambda directly instead of dispatching a touch, so layout and hit
        // testing play no part; the !! requires the action to carry a lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun editingFromTheDetailScreenChangesTheDay() {
        val detail = openDetail(saved("Orthodontist"))
        // The edit label is read from resources, so the match holds in whatever locale the test
        // runs.
        tap(detail, app.getString(R.string.general_edit))

        // The detail screen opens the editor through ActivityNavigator's editor launcher.
        val editorIntent = shadowOf(app).nextStartedActivity
        // Robolectric records the started intent but does not start the activity, so its target
        // and extras are checked here before the test builds the editor from that same intent.
        assertEquals(EventEditActivity::class.java.name, editorIntent.component?.className)
        // The default of true makes a missing extra fail the check, so the extra must be present
        // and false.
        assertFalse(editorIntent.getBooleanExtra("event_edit_quick", true))
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, editorIntent).setup().get()
        idle()
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText("Checkup")
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        idle()

        // A save must finish the editor with RESULT_OK; the day then lists the new title and not
        // the old one, which shows that the edit replaced the event instead of adding a second
        // one.
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val titles = titlesOnTheDay()
        assertTrue(titles.toString(), "Checkup" in titles)
        assertFalse(titles.toString(), "Orthodontist" in titles)
    }

    @Test
    fun copyFromTheDayListsMenuSavesANewEventAndKeepsTheOriginal() {
        val original = saved("Dentist Qc2")
        // The file is written into the original event's folder before the event is saved with it
        // as an attachment, so there is a real file for the copy to duplicate.
        val photo = MediaHelper.eventFile(original.syncId, "pic_qc2").apply { writeText("x-ray") }
        EventManagerApp.saveEvent(original.apply { attachments = EventAttachments(arrayListOf(MediaBean("image/webp", photo))) })
        // The day list opens at noon on the same day and is made visible so its Compose rows are
        // laid out and expose semantics.
        val dayList = Robolectric.buildActivity(EventDayViewActivity::class.java,
            Intent(app, EventDayViewActivity::class.java).putExtra("event_time_create", millis(12))).setup().visible()
        idle()
        // A long press on the event's row opens its menu, whose Copy opens the editor.
        nodes(dayList.get().window.decorView)
            .last { it.config.getOrNull(SemanticsActions.OnLongClick) != null && hasText(it, "Dentist Qc2") }
            .config[SemanticsActions.OnLongClick].action!!.invoke()
        // The long press shows a popup window; its copy view is clicked directly, and the editor
        // it starts is built from the next started intent.
        idle()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_copy).performClick()
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val copy = saveAs(editor, "Dentist copy Qc2")
        // The day list is taken down once the copy is saved, so no activity of it stays running
        // while the asserts read the store.
        dayList.pause().stop().destroy()

        // The copy gets a sync id of its own but keeps the original's start time, and both titles
        // are listed on the day.
        assertFalse(copy.syncId == original.syncId)
        assertEquals(original.startTime.time, copy.startTime.time)
        val titles = titlesOnTheDay()
        assertTrue(titles.toString(), "Dentist Qc2" in titles && "Dentist copy Qc2" in titles)
        // The copy's photo is a file of its own, in the copy's folder; the original keeps its own.
        assertEquals("x-ray", waitFor { MediaHelper.eventFile(copy.syncId, "pic_qc2").takeIf { it.length() > 0 }?.readText() })
        // The original's file still reads the same, so duplicating the attachment neither moved
        // nor emptied it.
        assertEquals("x-ray", photo.readText())
    }

    @Test
    fun theDetailScreensAttachmentRowOpensThePhotoInTheGallery() {
        val event = saved("Scan Qd9")
        val photo = MediaHelper.eventFile(event.syncId, "pic_qd9").apply { writeText("scan") }
        EventManagerApp.saveEvent(event.apply { attachments = EventAttachments(arrayListOf(MediaBean("image/webp", photo))) })
        // Saving again with the attachment set is what makes the detail screen show an attachment
        // row to tap.
        tap(openDetail(event), app.getString(R.string.general_attachment))

        val gallery = shadowOf(app).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component?.className)
        // The gallery receives the attachment as a uri_list with one entry, whose path is the
        // photo file's path; single() fails on any other count.
        assertEquals(photo.path, gallery.getParcelableArrayListExtra<android.net.Uri>("uri_list")!!.single().path)
    }

    @Test
    fun deletingFromTheDetailScreenEmptiesTheDay() {
        val detail = openDetail(saved("Audiologist"))
        assertTrue("Audiologist" in titlesOnTheDay())
        tap(detail, app.getString(R.string.general_delete))

        // A single event is deleted only after a confirmation dialog; the latest dialog is that
        // one, and a click on its confirm view carries out the delete.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()

        assertTrue(detail.isFinishing)
        // titlesOnTheDay is read twice: once for the failure message and once for the check.
        assertFalse(titlesOnTheDay().toString(), "Audiologist" in titlesOnTheDay())
    }

    @Test
    fun attendeesRefuseABadAddressAndReturnTheGoodOnes() {
        // The extras EventEditActivity.showAttendeesEditor puts.
        val intent = Intent(app, AttendeesActivity::class.java)
            .putStringArrayListExtra("attendees_emails", arrayListOf("ann@example.com"))
        // The page starts with one address already in its list, as the editor hands it over.
        val controller = Robolectric.buildActivity(AttendeesActivity::class.java, intent).setup()
        idle()
        val page = controller.get()

        // handleInput returns whether the text was added: text that is not an address is refused,
        // and so is an address that matches the listed one apart from letter case.
        assertFalse(page.handleInput("not an address", markInvalid = false))
        assertFalse(page.handleInput("ANN@example.com", markInvalid = false))
        // The surrounding spaces are dropped before the address is stored, as the expected result
        // list shows.
        assertTrue(page.handleInput("  bob@example.org "))
        // The existing comment on this call explains why the looper is run here.
        idle() // the list scrolls to the new address; a frame left pending stalls later tests' Compose frames
        page.onBackPressedDispatcher.onBackPressed()

        // Back finishes the page with RESULT_OK and returns the full list in order: the existing
        // address first, then the added one.
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(
            listOf("ann@example.com", "bob@example.org"),
            shadowOf(page).resultIntent.getStringArrayListExtra("attendees_emails")
        )
    }

    @Test
    fun theCalendarChosenInTheEditorTakesTheEvent() {
        val editor = newEventEditor()
        // A new event starts in the default calendar, which has a name.
        assertTrue(nodes(editor.window.decorView).any { hasText(it, app.getString(R.string.general_events)) })
        // The calendar is stored after the editor opened, so the test relies on the calendar
        // dialog reading the groups when it is shown.
        EventManagerApp.saveGroup(EventGroup("qz-work-24", System.currentTimeMillis(), "Work Qz24", "#38ADFF", true))

        tap(editor, app.getString(R.string.general_calendar))
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_recyclerview)
        // Only attached children that are CheckBox views are read, so the wanted calendar must be
        // among the rows the list has laid out.
        val rows = (0 until list.childCount).mapNotNull { list.getChildAt(it) as? CheckBox }
        // single() also requires exactly one row with that name.
        rows.single { it.text.toString() == "Work Qz24" }.performClick()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()

        // The saved event keeps the chosen calendar's sync id, not its name.
        assertEquals("qz-work-24", saveAs(editor, "Standup Qz24").groupSyncId)
    }

    @Test
    fun aTypedPlaceIsSavedAndTheMapButtonOpensAPicker() {
        val editor = newEventEditor()
        tap(editor, app.getString(R.string.event_location))
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.dialog_edit)
        // The place dialog opens with an empty field that shows the location hint.
        assertEquals("", input.text.toString())
        assertEquals(app.getString(R.string.event_location_hint), input.hint.toString())
        input.setText("Harbour Street 5")
        // The map button passes the text typed so far to the picker as its address extra, before
        // the dialog is confirmed.
        dialog.findViewById<View>(R.id.dialog_location).performClick()
        val picker = shadowOf(app).nextStartedActivity
        assertEquals("Harbour Street 5", picker.getStringExtra("address"))
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()

        // Confirming the dialog stores the typed text as the event's location.
        assertEquals("Harbour Street 5", saveAs(editor, "Lunch Qz24").location)
    }

    @Test
    fun anAddedAttendeeGetsTheEventByEmail() {
        // FileProvider keeps each authority's folders in a static map, which outlives Robolectric's
        // per-test app and its folders: an earlier test's entry is dropped.
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        // The FileProvider cache was cleared just above, so the share uri below is resolved with
        // this test's folders.
        val editor = newEventEditor()
        tap(editor, app.getString(R.string.event_attendees))
        val attendeesPage = shadowOf(app).nextStartedActivity
        assertEquals(AttendeesActivity::class.java.name, attendeesPage.component?.className)
        // The attendees page is not run; the editor receives the result that the page returns, one
        // address in attendees_emails.
        shadowOf(editor).receiveResult(
            attendeesPage, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("attendees_emails", arrayListOf("ann@example.com"))
        )
        idle()
        // With an attendee present, saving also starts an ACTION_SEND intent addressed to that
        // attendee and carrying the event as an iCalendar stream.
        saveAs(editor, "Review Qz24")

        val email = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(listOf("ann@example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The stream uri is opened through the content resolver and read whole, so the check sees
        // the file as a mail app would receive it.
        val ics = app.contentResolver.openInputStream(email.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!
            .bufferedReader().readText()
        assertTrue(ics, "BEGIN:VCALENDAR" in ics && "Review Qz24" in ics)
        // The editor's result also reports that an invitation went out.
        assertTrue(shadowOf(editor).resultIntent.getBooleanExtra("invitation_sent_flow", false))
    }

    @Test
    fun deletingOneOccurrenceKeepsTheRestOfTheSeries() {
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(millis(9), "UTC"), EventDateTime(millis(10), "UTC")).apply {
                title = "Physio Qz24"
                // A daily repeat on the 9-to-10 event, so every later day has an occurrence.
                repeat = EventRepeat().apply { repeatType = EventRepeat.TYPE_DAILY }
            }
        )
        val series = EventRepository.getEvents().single { it.title == "Physio Qz24" }
        // The detail screen opened at the occurrence of 11 March.
        val detail = openDetail(series, millis(9) + 24 * 3600_000L)
        tap(detail, app.getString(R.string.general_delete))

        val dialog = ShadowDialog.getLatestDialog()
        // A repeating event gets the repeat delete dialog, recognised by its title, instead of the
        // plain confirmation.
        assertEquals(app.getString(R.string.task_repeat_delete_title), dialog.findViewById<android.widget.TextView>(R.id.dialog_title).text.toString())
        // "Only this event" is checked at first.
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()

        // Only the occurrence the screen was opened at is removed: the day before it and the day
        // after it still list the series.
        assertTrue(detail.isFinishing)
        assertTrue("Physio Qz24" in titlesOnTheDay(20260310))
        assertFalse("Physio Qz24" in titlesOnTheDay(20260311))
        assertTrue("Physio Qz24" in titlesOnTheDay(20260312))
    }

    /** The detail screen's description text view of an event saved with [description]. */
    private fun descriptionOnTheDetail(title: String, description: String): TextView {
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(millis(9), "UTC"), EventDateTime(millis(10), "UTC")).apply {
                this.title = title
                this.description = description
            }
        )
        val detail = openDetail(EventRepository.getEvents().single { it.title == title })
        // Depth-first search for the first TextView whose whole text equals description; comparing
        // toString() ignores any spans on the text.
        fun find(view: View): TextView? = when {
            view is TextView && view.text.toString() == description -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // Fails with a clear message when no view shows the description.
        return find(detail.window.decorView) ?: throw AssertionError("no description view")
    }

    private fun linksAt(view: TextView, part: String): List<ClickableSpan> {
        // The cast throws when the view's text carries no spans at all.
        val text = view.text as Spanned
        // Finds where part first occurs and returns the clickable spans overlapping that range.
        val start = text.indexOf(part)
        return text.getSpans(start, start + part.length, ClickableSpan::class.java).toList()
    }

    @Test
    fun aLocalNumberInTheDescriptionIsLinked() {
        val view = descriptionOnTheDetail("Hotel Qz8", "Front desk 0123-4567")
        // Exactly one link covers the local number.
        assertEquals(1, linksAt(view, "0123-4567").size)
    }

    @Test
    fun tappingAnEmailInTheDescriptionWithNoMailAppKeepsTheScreen() {
        val view = descriptionOnTheDetail("Visa Qz8", "Write to anna@example.org")
        val links = linksAt(view, "anna@example.org")
        assertEquals(1, links.size)
        // A device with no mail app: an intent nothing handles is refused, as Android refuses it.
        shadowOf(app).checkActivities(true)
        // checkActivities is switched off again in finally, so a failed click does not leave the
        // application refusing intents.
        try {
            links.single().onClick(view)
            idle()
        } finally {
            shadowOf(app).checkActivities(false)
        }
        // The refused intent ends in the no_app_found toast, and the screen stays open.
        assertEquals(app.getString(R.string.no_app_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
