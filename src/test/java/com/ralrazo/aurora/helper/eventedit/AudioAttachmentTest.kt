package com.ralrazo.aurora.helper.eventedit

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.recorder.AudioPlayer
import app.recorder.AudioViewHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.MemoEditorActivity
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.model.MediaBean
import memo.widget.AudioWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * J47: an event's audio attachment, played from the event editor, goes to the app's audio player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AudioAttachmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        AudioPlayer.instance?.releasePlayer()
        AudioPlayer.instance = null
        TestDatabase.close()
    }

    /** Half a second of silence as 8 kHz 16-bit mono WAV. */
    private fun silence(file: File): File {
        val data = 8000
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        file.writeBytes(header.array() + ByteArray(data))
        return file
    }

    @Test
    fun audioAttachmentPlaysThroughThePlayer() {
        val audio = silence(File(app.cacheDir, "birdsong_note.wav"))
        val start = System.currentTimeMillis() + 86_400_000L
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Birdsong walk"
                enhance.addAttachments(listOf(MediaBean("audio/wav", audio, 500L)))
            }
        )
        val event = EventRepository.getEvents().single { it.title == "Birdsong walk" }

        // The extras of ActivityNavigator's editor launcher for a saved event in full mode.
        val intent = Intent(app, EventEditActivity::class.java)
            .putExtra("event_sync_id", event.syncId)
            .putExtra("group_sync_id", event.groupSyncId)
            .putExtra("event_date_click", start)
            .putExtra("event_edit_quick", false)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val list = editor.findViewById<RecyclerView>(R.id.event_edit_attachment_rv)
        val row = list.findViewHolderForAdapterPosition(0) as AudioViewHolder
        row.playIcon.performClick()

        val player = AudioPlayer.instance!!
        assertSame(row, player.listener)
        assertTrue(player.player!!.playWhenReady)
        assertEquals(Uri.fromFile(audio), player.player!!.currentMediaItem!!.localConfiguration!!.uri)
    }

    @Test
    fun memoVoiceNotePlaysThroughThePlayer() {
        val audio = silence(File(app.cacheDir, "heron_voice_note.wav"))
        val memo = MemoEntity("Heron voice note", listOf(DiaryBodyAudio(MediaBean("audio/wav", audio, 500L))))
        MemoManager.updateMemo(memo)

        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val row = editor.findViewById<com.ralrazo.aurora.view.EditorContainer>(R.id.memo_editor_container)
            .editorLayer.inputWidgets.filterIsInstance<AudioWidget>().single()
        row.playIcon.performClick()

        val player = AudioPlayer.instance!!
        assertSame(row, player.listener)
        assertTrue(player.player!!.playWhenReady)
        assertEquals(Uri.fromFile(audio), player.player!!.currentMediaItem!!.localConfiguration!!.uri)
    }
}
