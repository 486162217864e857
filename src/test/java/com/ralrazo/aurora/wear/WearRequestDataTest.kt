/*
 * Adds an event through the app's event manager, then plays the watch's side by calling every
 * registered message listener with a hand-built event and idling the main looper so posted work
 * runs. Results are read from what LocalWearable recorded: put requests, with their uri paths and
 * DataMap payloads, and deleted uris.
 */
package com.ralrazo.aurora.wear

import android.os.Looper
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * Wear sync: the watch's "request_data" message, received by the listener the application
 * registers at start, is answered with the events put on the Wear data layer; an event deleted on
 * the watch ("event_delete") is taken off the data layer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [LocalWearable.ShadowWearable::class, LocalWearable.ShadowGoogleApiAvailability::class])
class WearRequestDataTest {
    /**
     * A random eight-character tag makes each title unique, so a match can't come from another
     * test's event.
     */
    private val key = UUID.randomUUID().toString().take(8)

    @After
    fun tearDown() {
        // The lists live on an object and persist between tests, so they are emptied after each
        // one.
        LocalWearable.messageListeners.clear()
        LocalWearable.putItems.clear()
        LocalWearable.deletedUris.clear()
    }

    /**
     * A message as the watch would send it; its data is the string's UTF-8 bytes, empty by
     * default.
     */
    private fun message(path: String, data: String = "") = object : MessageEvent {
        override fun getRequestId() = 0
        override fun getPath() = path
        override fun getSourceNodeId() = "watch"
        override fun getData() = data.toByteArray()
    }

    private fun send(path: String, data: String = "") {
        // A copy of the list is iterated, so a handler that adds or removes listeners can't
        // disturb the loop; idling then runs whatever the handler posted to the main thread.
        LocalWearable.messageListeners.toList().forEach { it.onMessageReceived(message(path, data)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun requestDataIsAnsweredWithTheEvents() {
        val now = System.currentTimeMillis()
        val event = EventBean("", 0L, 0, EventDateTime(now, "UTC"), EventDateTime(now + 3_600_000, "UTC"))
            .apply { title = "Yoga $key" }
        // Idling runs work posted to the main looper, so any listener registered there is present
        // before the check below.
        EventManagerApp.addEvent(event, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the application listens for the watch's messages", LocalWearable.messageListeners.isNotEmpty())

        LocalWearable.messageListeners.toList().forEach { it.onMessageReceived(message("request_data")) }
        shadowOf(Looper.getMainLooper()).idle()

        // The path carries the event's sync id as a query; on failure the message lists every uri
        // that was put.
        val item = LocalWearable.putItems.find { it.uri.path == "/event?eventSyncId=${event.syncId}" }
            ?: throw AssertionError("no item for the event among ${LocalWearable.putItems.map { it.uri }}")
        // The payload is a serialized DataMap, and the event is read back from its event_json
        // string.
        val json = DataMap.fromByteArray(item.data!!).getString("event_json")!!
        assertTrue(json, json.contains("Yoga $key"))
        assertEquals("the event's calendar goes along", true,
            LocalWearable.putItems.any { it.uri.path == "/group?groupSyncId=${event.groupSyncId}" })
    }

    @Test
    fun anEventDeletedOnTheWatchLeavesTheWatch() {
        val now = System.currentTimeMillis()
        val event = EventBean("", 0L, 0, EventDateTime(now, "UTC"), EventDateTime(now + 3_600_000, "UTC"))
            .apply { title = "Swim $key" }
        EventManagerApp.addEvent(event, true)
        send("request_data")
        // Path-only form, with no scheme or host, used both to find the put item and to match the
        // deleted uri.
        val uri = "/event?eventSyncId=${event.syncId}"
        assertTrue(LocalWearable.putItems.any { it.uri.path == uri })

        // The watch deletes it, then asks for its data again: the event's item is taken off the watch.
        send("event_delete", """{"syncId":"${event.syncId}","initRepeatStartTime":0}""")
        send("request_data")
        // Uris are compared by their string form against the path-only string, so the deleted uri
        // must carry no scheme or host either.
        assertTrue("deleted: ${LocalWearable.deletedUris}", LocalWearable.deletedUris.any { it.toString() == uri })
        // The delete must also reach the app's own event list, not only the watch's data layer.
        assertTrue(EventDataCenter.getEventList(true).none { it.syncId == event.syncId })
    }
}
