package com.ralrazo.aurora.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.media3.common.Player
import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** An audio attachment (a memo's recording) opened in the app's player. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    /** Half a second of a 440 Hz tone as 16-bit mono PCM in a WAV file. */
    private fun writeWav(file: File) {
        val rate = 8000
        val samples = rate / 2
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) {
            data.putShort((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt().toShort())
        }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(samples * 2)
        file.writeBytes(header.array() + data.array())
    }

    @Test
    fun anAudioAttachmentPlaysThroughThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage; Robolectric starts without any (the app's sync checks it).
        ShadowEnvironment.addExternalDir("sdcard")
        val file = File(app.filesDir, "memo_record.wav").also { writeWav(it) }
        val uri = Uri.fromFile(file)
        val controller = Robolectric.buildActivity(
            VideoPlayerActivity::class.java,
            Intent(app, VideoPlayerActivity::class.java).putExtra("uri", uri)
        ).setup()
        val activity = controller.get()

        assertEquals(uri, activity.player.currentMediaItem?.localConfiguration?.uri)
        // The player loads the file on its own thread; the main looper delivers its state changes.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.player.playbackState == Player.STATE_BUFFERING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertNull(activity.player.playerError)
        assertTrue(activity.player.playbackState == Player.STATE_READY || activity.player.playbackState == Player.STATE_ENDED)
        assertTrue(activity.player.playWhenReady)
        if (activity.player.playbackState == Player.STATE_READY) {
            assertTrue(activity.isPlaying)
            // While playing, the centre play button is hidden.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.video_player_play_center).visibility)
        }

        // Leaving the page pauses the player but keeps it for a return.
        controller.pause().stop()
        assertFalse(activity.player.playWhenReady)
        assertFalse(activity.isPlaying)
    }
}
