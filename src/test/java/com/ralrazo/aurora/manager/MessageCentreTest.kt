package com.ralrazo.aurora.manager

import android.content.Intent
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.MessageDetailActivity
import com.ralrazo.aurora.database.AppDatabase
import org.junit.Assert.assertEquals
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
 * J36: the message centre stores the app's messages by type and opens a message's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MessageCentreTest {

    @Test
    fun storedMessagesAreListedAndOneOpensItsPage() {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Type 9 is no message type, so only the holiday (5) and lunar (4) messages are stored.
        MessageManager.insertMessages(5, 9, 4)
        val messages = AppDatabase.getInstance().notifyMessageNewDao().getMessages()
        assertEquals(setOf(5, 4), messages.map { it.messageType }.toSet())
        assertTrue(MessageManager.isMessageInserted())
        val holiday = messages.first { it.messageType == 5 }
        assertEquals(R.string.calendars_holiday_regional_add, MessageManager.getMessageModel(holiday.messageType).titleRes)

        val intent = Intent(app, MessageDetailActivity::class.java).putExtra("message_type", holiday.messageType)
        val page = Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = ViewDump.texts(page.window.decorView)
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.calendars_holiday_regional_add)))
        assertTrue(texts.contains(app.getString(R.string.message_holiday_detail_desc1)))
    }
}
