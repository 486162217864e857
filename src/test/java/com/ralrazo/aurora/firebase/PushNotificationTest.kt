/*
 * Delivers a push to FcmMessagingService under Robolectric and follows it to the screen. The
 * service is built and given a topic message with a notification part. The main looper is idled,
 * then notification 1000 is read from the notification manager's shadow: its title must be trimmed
 * and its text kept. Its content intent must target NotificationClickReceiverActivity with an
 * "fcm" type and the title. Finally, that intent starts the receiver, which must finish at once.
 */
package com.ralrazo.aurora.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.ralrazo.aurora.activity.NotificationClickReceiverActivity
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

/**
 * A push with a notification part becomes one notification whose tap opens the notification
 * receiver page as an "fcm" tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PushNotificationTest {

    @Test
    fun pushIsShownAndItsTapOpensTheReceiverPage() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val app = RuntimeEnvironment.getApplication()
        // create() runs the service's onCreate before any message arrives.
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        // The title has leading and trailing spaces; the shown title and the tap's extra both come
        // out trimmed.
        service.onMessageReceived(
            RemoteMessage("/topics/topic-all", emptyMap(), RemoteMessage.Notification("  Spring sale push ", "Two days left", null))
        )
        // Work the service posted to the main looper runs before the notification is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification must be posted under id 1000; the !! fails the test if it is missing.
        val shown = shadowOf(manager).getNotification(1000)!!
        assertEquals("Spring sale push", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Two days left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // savedIntent is the intent the pending intent would send on a tap.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(NotificationClickReceiverActivity::class.java.name, tap.component!!.className)
        assertEquals("fcm", tap.getStringExtra("notification_type"))
        assertEquals("Spring sale push", tap.getStringExtra("noti_title"))
        val receiver = Robolectric.buildActivity(NotificationClickReceiverActivity::class.java, tap).create().get()
        // Created with the tap's intent, the receiver has finished by the end of onCreate.
        assertTrue(receiver.isFinishing)
    }
}
