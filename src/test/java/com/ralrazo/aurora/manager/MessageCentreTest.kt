/*
 * Runs the message centre under Robolectric against a test database. Each test inserts messages by
 * type number through MessageManager, then opens a list or detail activity. Compose list rows are
 * driven through their semantics OnClick actions, and each new activity is taken from the
 * application's started-intent queue and built by hand. Screens are checked by dumping the visible
 * texts after idling. setUp resumes Compose frames and opens the database; tearDown closes every
 * activity AppStart opened and then the database.
 */
package com.ralrazo.aurora.manager

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.MessageDetailActivity
import com.ralrazo.aurora.activity.MessageNotificationPageActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.activity.NotifyMessageActivity
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import android.os.Looper

/**
 * The message centre stores the app's messages by type and opens a message's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MessageCentreTest {

    @Before
    fun setUp() {
        // Compose frames an earlier test left pending would stop the list from recomposing.
        ComposeFrames.resume()
        // Opened fresh for each test; tearDown closes it.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        // Closes the activities AppStart launched, so the next test starts with none.
        AppStart.closeAll()
        TestDatabase.close()
    }

    /**
     * Runs main-looper work due within 500 ms, enough for the list to reload and recompose after
     * an action.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

    @Test
    fun storedMessagesAreListedAndOneOpensItsPage() {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Type 9 is no message type, so only the holiday (5) and lunar (4) messages are stored.
        MessageManager.insertMessages(5, 9, 4)
        // Reads the stored rows straight from the DAO, not through the manager.
        val messages = AppDatabase.getInstance().notifyMessageNewDao().getMessages()
        // Comparing sets ignores row order and duplicates.
        assertEquals(setOf(5, 4), messages.map { it.messageType }.toSet())
        // Once any message is stored, the manager reports messages as inserted.
        assertTrue(MessageManager.isMessageInserted())
        val holiday = messages.first { it.messageType == 5 }
        // The holiday type maps to the regional-holiday title string.
        assertEquals(R.string.calendars_holiday_regional_add, MessageManager.getMessageModel(holiday.messageType).titleRes)

        // The detail page picks its message by "message_type".
        val intent = Intent(app, MessageDetailActivity::class.java).putExtra("message_type", holiday.messageType)
        val page = Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = ViewDump.texts(page.window.decorView)
        // The dumped texts are the failure message, so a miss shows what the page did show.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.calendars_holiday_regional_add)))
        assertTrue(texts.contains(app.getString(R.string.message_holiday_detail_desc1)))
    }

    @Test
    fun theCalendarToolbarsMessageButtonListsOpensAndDeletesTheMessages() {
        val app = RuntimeEnvironment.getApplication()
        // Type 4 is the lunar message and type 5 the holiday message; both rows are checked below.
        MessageManager.insertMessages(4, 5)
        // Welcome is marked finished so the launch ends on MainActivity; the cast fails otherwise.
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // The toolbar's message button starts the message list.
        main.findViewById<View>(R.id.toolbar_calendar_message).performClick()
        val listIntent = shadowOf(app).nextStartedActivity
        assertEquals(NotifyMessageActivity::class.java.name, listIntent.component!!.className)
        // The list activity is built from the intent the button sent.
        val list = Robolectric.buildActivity(NotifyMessageActivity::class.java, listIntent).setup().visible().get()
        idle()
        val lunar = app.getString(R.string.message_lunar_title)
        val holiday = app.getString(R.string.calendars_holiday_regional_add)
        // A lambda, so each call dumps the views as they are after the last action.
        val texts = { ViewDump.texts(list.window.decorView) }
        assertTrue(texts().toString(), texts().containsAll(listOf(lunar, holiday)))

        // A message opens its page.
        val root = { nodes(list.window.decorView).first() }
        // Runs the row's OnClick semantics action directly instead of a touch.
        clickableWith(root(), lunar)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MessageDetailActivity::class.java.name, opened.component!!.className)
        // The default 0 is no type used here, so a missing extra fails the check.
        assertEquals(4, opened.getIntExtra("message_type", 0))

        // Each row's delete button takes its message off the list, down to the empty list.
        val delete = app.getString(R.string.general_delete)
        // Finds the delete button inside the holiday row, so only that row's message is removed.
        clickableWith(clickableWith(root(), holiday)!!, delete)!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertFalse(texts().contains(holiday))
        assertTrue(texts().contains(lunar))
        // Deletes whichever row comes first until no delete button is left. If a delete did not
        // remove its row, the loop would not end.
        while (true) {
            val button = clickableWith(root(), delete) ?: break
            button.config[SemanticsActions.OnClick].action!!.invoke()
            idle()
        }
        // Deleting from the list also removes the stored rows.
        assertTrue(AppDatabase.getInstance().notifyMessageNewDao().getMessages().isEmpty())
        // An empty list shows the no-messages text.
        assertTrue(texts().toString(), texts().contains(app.getString(R.string.no_messages)))
    }

    @Test
    fun theNotificationMessagesOpenTheirOwnPages() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        // Types 1 and 2 are the two notification messages whose rows are listed in the table
        // below.
        MessageManager.insertMessages(1, 2)
        // A plain launch, as the toolbar button gives.
        val list = Robolectric.buildActivity(NotifyMessageActivity::class.java).setup().visible().get()
        idle()
        // Each entry pairs a row title with the activity it must start and texts that page must
        // show.
        listOf(
            Triple(R.string.message_miss_notify_permission_title, MessageNotificationPageActivity::class.java,
                listOf(R.string.message_miss_notify_permission_title, R.string.message_miss_notify_permission_desc)),
            Triple(R.string.message_miss_notify_get_reminder_event_title, NotificationHelpActivity::class.java,
                listOf(R.string.notification_help_title, R.string.notification_help_battery)),
        ).forEach { (row, cls, pageTexts) ->
            clickableWith(nodes(list.window.decorView).first(), app.getString(row))!!.config[SemanticsActions.OnClick].action!!.invoke()
            // Each tap's intent comes off the queue in turn, so the second row is checked against
            // its own launch.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(cls.name, intent.component!!.className)
            val page: Activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
            idle()
            val texts = ViewDump.texts(page.window.decorView)
            assertTrue(texts.toString(), texts.containsAll(pageTexts.map { app.getString(it) }))
        }
    }
}
