/*
 * Drives the birthday import end to end against a fake contacts provider holding one contact.
 * setUp opens the test database, registers the provider and grants the contacts permissions before
 * any activity is built. openContactPage, which each test calls, opens the empty birthday list and
 * taps the import link in its text. It then polls until the contact's row appears, taps that row
 * and returns the intent it started. The tests then build ContactDetailActivity from that intent:
 * one checks the age shown, and the other two tap the edit and delete buttons with real touches.
 * They then check the effect in ContactManager and EventDataCenter.
 */
package com.ralrazo.aurora.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.nodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate

/**
 * A birthday stored with a phone contact is listed once the user imports the contacts; its
 * row opens the contact at the coming birthday, with the age the contact turns then.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BirthdayListActivityTest {

    /** The phone's contacts provider with one contact whose birthday is 12 May 1990. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true

        /**
         * Returns the one contact row only when the first selection argument is the contact-event
         * item type; every other query gets an empty cursor. Columns follow the projection, and a
         * column the row lacks comes back as null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(Event._ID)
            val row = mapOf(
                Event._ID to 91051L, Event.START_DATE to "1990-05-12", Event.CONTACT_ID to 77051L,
                Event.LOOKUP_KEY to "lookup-51", Event.DISPLAY_NAME to "Zelda Bd51", Event.TYPE to "${Event.TYPE_BIRTHDAY}",
            )
            return MatrixCursor(columns).apply {
                if (selectionArgs?.firstOrNull() == Event.CONTENT_ITEM_TYPE) addRow(columns.map { row[it] })
            }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        ComposeFrames.resume()
        TestDatabase.open()
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
        )
    }

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    /**
     * Joins a node's text parts with spaces, or gives null for a node with no text.
     */
    private fun text(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    /** Imports the contacts from the empty birthday list and taps the contact's row; gives the page's intent. */
    private fun openContactPage(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // As MineFragment opens it.
        val intent = Intent(app, BirthdayListActivity::class.java).putExtra("from_fo", false)
        val screen = Robolectric.buildActivity(BirthdayListActivity::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the main-thread work queued by setup, so the composed list exists before it is
        // searched.
        looper.idle()

        // The link in the empty list's text starts the import.
        val emptyText = app.getText(R.string.birthday_event_empty_title_no_permission).toString()
        // The link is the clickable node inside the empty-list text, so it is found by its
        // parent's text rather than its own.
        val link = nodes(screen.window.decorView).first {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.parent?.let(::text) == emptyText
        }
        link.config[SemanticsActions.OnClick].action!!.invoke()

        // The provider is read on the contact sync pool; the list reloads on the main thread.
        val deadline = System.currentTimeMillis() + 5_000
        // Waits up to 5 seconds. Each round sleeps 20 ms for the pool thread, then advances the
        // main looper 20 ms so the posted reload runs. If the name never shows, the assert below
        // fails.
        while ("Zelda Bd51" !in nodes(screen.window.decorView).mapNotNull(::text) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        }
        assertTrue("Zelda Bd51" in nodes(screen.window.decorView).mapNotNull(::text))

        // Searches from the root node for the clickable node holding the contact's name; the tap
        // only records the started intent.
        clickableWith(nodes(screen.window.decorView).first(), "Zelda Bd51")!!.config[SemanticsActions.OnClick].action!!.invoke()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun importedBirthdayIsListedAndOpensWithTheComingAge() {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        val contactPage = openContactPage()
        assertEquals(ContactDetailActivity::class.java.name, contactPage.component?.className)
        val birthday = LocalDate.of(1990, 5, 12)
        // This year's 12 May, or next year's if that day has already passed. On 12 May itself
        // isBefore is false, so this year's date is kept, and the age is this year minus 1990.
        val coming = birthday.withYear(LocalDate.now().year).let { if (it.isBefore(LocalDate.now())) it.plusYears(1) else it }
        val contact = Robolectric.buildActivity(ContactDetailActivity::class.java, contactPage).setup().get()
        looper.idle()
        val age = app.getString(R.string.birthday_contact_age, coming.year - 1990)
        assertTrue(nodes(contact.window.decorView).any { hasText(it, age) })
    }

    /** Taps the view where it stands on the screen, as a finger does. */
    private fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        // Touches the view's centre in window coordinates. Dispatching through the decor view
        // makes the touch pass the same hit testing a finger does, unlike performClick.
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(
                MotionEvent.obtain(time, time, action, xy[0] + view.width / 2f, xy[1] + view.height / 2f, 0)
            )
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun contactPageButtonsEditAndDeleteTheBirthday() {
        val app = RuntimeEnvironment.getApplication()
        val contactPage = openContactPage()
        // visible() lays the views out, so tap finds them with a real size and position.
        val contact = Robolectric.buildActivity(ContactDetailActivity::class.java, contactPage).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        tap(contact, R.id.contact_edit)
        val editPage = shadowOf(app).nextStartedActivity
        assertEquals(ContactEditActivity::class.java.name, editPage?.component?.className)
        // The editor's Save, tapped where it stands, saves (only saveContact answers RESULT_OK).
        val edit = Robolectric.buildActivity(ContactEditActivity::class.java, editPage).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        tap(edit, R.id.contact_edit_done)
        // The editor's Save sets RESULT_OK, so this result shows the tap reached saveContact.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)

        tap(contact, R.id.contact_delete)
        // Delete first asks for confirmation; the dialog's title is checked before confirming.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(app.getString(R.string.birthday_contact_delete_title) in ViewDump.texts(dialog.window!!.decorView))
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After confirming, the contact is looked up by the id the list put in the intent, and is
        // gone.
        assertNull(ContactManager.getContactData(contactPage.getStringExtra("contact_db_id")))
        assertTrue(contact.isFinishing)
    }

    @Test
    fun aDeletedBirthdayLeavesTheCalendar() {
        val contactPage = openContactPage()
        val id = contactPage.getStringExtra("contact_db_id")
        // A local function, so each call reads the calendar's events afresh.
        fun listed() = EventDataCenter.getEvents(filterHidden = false).any { it.eventContact?.syncId == id }
        assertTrue(listed())
        val contact = Robolectric.buildActivity(ContactDetailActivity::class.java, contactPage).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        tap(contact, R.id.contact_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(listed())
    }
}
