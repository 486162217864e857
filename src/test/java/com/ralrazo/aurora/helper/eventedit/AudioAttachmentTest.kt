/*
 * Drives the real editors and pickers under Robolectric against a test database. Each test
 * prepares data first: a saved event, a saved memo, or a fake media store. It then launches the
 * activity with the extras its launcher passes and lets the main looper run. Finally it clicks
 * through the views and checks the shared AudioPlayer, the next started intent or the activity
 * result. Audio comes from a silent WAV written to the cache dir. setUp opens the database, and
 * tearDown releases and clears the player before closing it, so each test only sees the player its
 * own click created.
 */
package com.ralrazo.aurora.helper.eventedit

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import app.adapter.AttachmentAdapter
import com.google.gson.Gson
import com.ralrazo.aurora.PickedImages
import androidx.viewpager2.widget.ViewPager2
import com.ralrazo.aurora.activity.AudioSelectActivity
import com.ralrazo.aurora.activity.GalleryActivity
import com.ralrazo.aurora.model.AudioInfo
import com.ralrazo.aurora.waitFor
import org.robolectric.shadows.ShadowDialog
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
 * An event's audio attachment, played from the event editor, goes to the app's audio player; a
 * photo picked in the event editor shows in its attachment grid and opens in the gallery; the audio picker lists the
 * device's tracks and returns the chosen one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AudioAttachmentTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test reads or writes through the database opened here; tearDown closes it.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        // The safe call covers tests that never played, where no player exists.
        AudioPlayer.instance?.releasePlayer()
        // Clearing the static instance makes the next test's `AudioPlayer.instance!!` fail unless
        // that test's own click created a player.
        AudioPlayer.instance = null
        TestDatabase.close()
    }

    /** Half a second of silence as 8 kHz 16-bit mono WAV. */
    private fun silence(file: File): File {
        // Half a second at 8000 samples/s, 2 bytes per sample, one channel: 8000 × 2 × 0.5 = 8000
        // data bytes.
        val data = 8000
        // The standard 44-byte PCM WAV header, little-endian as RIFF requires. RIFF size is 36 +
        // 8000 = 8036, the file length minus 8. The fmt chunk is 16 bytes, format 1 (PCM), 1
        // channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2, 16 bits. The data chunk is
        // 8000 bytes.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        // The samples are all zero bytes, which is silence in 16-bit PCM; writeBytes replaces any
        // earlier file of the same name.
        file.writeBytes(header.array() + ByteArray(data))
        return file
    }

    @Test
    fun audioAttachmentPlaysThroughThePlayer() {
        // The file lives in the app's cache dir, so the URI checked at the end is a plain file
        // URI.
        val audio = silence(File(app.cacheDir, "birdsong_note.wav"))
        // The event starts one day (86,400,000 ms) from now and ends one hour (3,600,000 ms)
        // later.
        val start = System.currentTimeMillis() + 86_400_000L
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Birdsong walk"
                enhance.addAttachments(listOf(MediaBean("audio/wav", audio, 500L)))
            }
        )
        // single fails unless exactly one saved event has this title. The event is read back for
        // the sync ids the editor intent carries.
        val event = EventRepository.getEvents().single { it.title == "Birdsong walk" }

        // The extras of ActivityNavigator's editor launcher for a saved event in full mode.
        val intent = Intent(app, EventEditActivity::class.java)
            .putExtra("event_sync_id", event.syncId)
            .putExtra("group_sync_id", event.groupSyncId)
            .putExtra("event_date_click", start)
            .putExtra("event_edit_quick", false)
        // setup runs create, start and resume, and visible attaches the window. The idle lets
        // posted and short-delayed main-looper work fill the attachment list.
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val list = editor.findViewById<RecyclerView>(R.id.event_edit_attachment_rv)
        // Position 0 is the one attachment saved above; the cast fails if that row is not an audio
        // row.
        val row = list.findViewHolderForAdapterPosition(0) as AudioViewHolder
        row.playIcon.performClick()

        // The player instance exists only once the click has started playback.
        val player = AudioPlayer.instance!!
        // The clicked row must be the player's listener, so playback events reach that row.
        assertSame(row, player.listener)
        // playWhenReady shows playback was asked to start.
        assertTrue(player.player!!.playWhenReady)
        // The loaded media item must point at the WAV written above.
        assertEquals(Uri.fromFile(audio), player.player!!.currentMediaItem!!.localConfiguration!!.uri)
    }

    @Test
    fun photoPickedInTheEventEditorShowsInItsAttachmentGrid() {
        // The editor's rows recompose when the photo has come (see ComposeFrames).
        com.ralrazo.aurora.ComposeFrames.resume()
        val start = System.currentTimeMillis() + 86_400_000L
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Pottery class"
            }
        )
        val event = EventRepository.getEvents().single { it.title == "Pottery class" }
        val intent = Intent(app, EventEditActivity::class.java)
            .putExtra("event_sync_id", event.syncId)
            .putExtra("group_sync_id", event.groupSyncId)
            .putExtra("event_date_click", start)
            .putExtra("event_edit_quick", false)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // The attachment row opens the attachment sheet; its photo row the system's photo picker.
        editor.viewHolder!!.findView(R.id.event_edit_attachment_area).performClick()
        // Runs the click's posted work so the attachment sheet dialog is showing.
        shadowOf(Looper.getMainLooper()).idle()
        // getLatestDialog is the sheet just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.attachment_photo).performClick()
        // The picker is launched for a result, so the test takes it from the started-for-result
        // queue.
        val pick = shadowOf(editor).nextStartedActivityForResult
        // Feeds back a picked photo URI as if the picker returned it with RESULT_OK.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(PickedImages.photo("glaze_test.png")))

        // The grid the editor's attachment holder fills (out of the window until it has items).
        val list = editor.viewHolder!!.findView(R.id.event_edit_attachment_rv) as RecyclerView
        // The photo is copied on a background thread. Compose places the grid when the window draws,
        // which Robolectric's frames do not: the window is drawn here as the display would.
        val decor = editor.window.decorView
        // The canvas matches the decor view's current size, so a full draw fits on it.
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888))
        // Each pass draws the window, gives the main looper 100 ms, then asks for the grid's first
        // holder. Before the copied photo arrives there is none, and the final `!!` fails if none
        // appears.
        val cell = waitFor {
            // Drawing is what lets Compose place the grid.
            decor.draw(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.findViewHolderForAdapterPosition(0)
        }!!
        // The first adapter item must be media, not some other attachment kind.
        assertTrue((list.adapter as AttachmentAdapter).isMediaAt(0))
        // The picture view inside the cell must be shown, not hidden.
        assertEquals(View.VISIBLE, cell.itemView.findViewById<View>(R.id.media_pic).visibility)

        // A tap on it shows it in the app's gallery.
        cell.itemView.findViewById<View>(R.id.media_pic).performClick()
        // The tap starts the gallery with a plain launch, so it is the next started activity.
        val gallery = shadowOf(editor).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // The gallery is built from the same intent the tap sent, so its page count reflects what
        // the editor passed.
        val page = Robolectric.buildActivity(GalleryActivity::class.java, gallery).setup().get()
        // Only the one picked photo exists, so one page.
        assertEquals(1, page.findViewById<ViewPager2>(R.id.galleryViewPager).adapter!!.itemCount)
    }

    @Test
    fun audioPickerListsTheDevicesTracksAndReturnsTheChosenOne() {
        // Registers Tracks under the media store's authority, so the picker's media-store queries
        // are answered by it.
        Robolectric.setupContentProvider(Tracks::class.java, MediaStore.AUTHORITY)
        // MediaHelper's audio row opens the picker with a plain launch.
        val picker = Robolectric.buildActivity(AudioSelectActivity::class.java).setup().visible().get()
        // The picker's track list.
        val list = picker.findViewById<RecyclerView>(R.id.ringtone_audio_rv)
        // The first holder is the one track Tracks returns.
        val row = waitFor { list.findViewHolderForAdapterPosition(0) }!!.itemView
        // The row shows the TITLE column.
        assertEquals("Dawn chorus", row.findViewById<TextView>(R.id.dialog_item_title).text.toString())

        // Selects the track before confirming.
        row.performClick()
        // Confirming returns the selection.
        shadowOf(picker).clickMenuItem(R.id.menu_done)
        // A confirmed pick sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result carries the track as JSON under "audio_info"; Gson turns it back into an
        // AudioInfo.
        val chosen = Gson().fromJson(shadowOf(picker).resultIntent.getStringExtra("audio_info"), AudioInfo::class.java)
        assertEquals("Dawn chorus", chosen.title)
    }

    /** The device's media store with one track. */
    class Tracks : ContentProvider() {
        /**
         * Returning true marks the provider as started.
         */
        override fun onCreate() = true

        /**
         * Answers every query with a cursor holding exactly the requested columns; a null
         * projection throws at `projection!!`.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // A track's genres: none.
            val columns = arrayOf(*projection!!)
            // A URI with a "genres" path segment gets an empty cursor, so the track has no genre.
            if ("genres" in uri.pathSegments) return MatrixCursor(columns)
            // Any other URI gets one row.
            return MatrixCursor(columns).apply {
                // Values follow the requested column order; a column not listed below gets null.
                addRow(columns.map { column ->
                    when (column) {
                        MediaStore.Audio.Media.TITLE -> "Dawn chorus"
                        MediaStore.Audio.Media.DISPLAY_NAME -> "Dawn chorus"
                        // The row's id is 7.
                        MediaStore.Audio.Media._ID -> 7L
                        // The duration is 95,000 ms.
                        MediaStore.Audio.Media.DURATION -> 95_000L
                        MediaStore.Audio.Media.SIZE -> 1_520_000L
                        MediaStore.Audio.Media.DATA -> "/sdcard/Music/dawn_chorus.mp3"
                        else -> null
                    }
                })
            }
        }

        /**
         * No type is reported for any URI.
         */
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are ignored: insert returns no URI, and update and delete touch 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun memoVoiceNotePlaysThroughThePlayer() {
        // A separate cache file, so this test's URI cannot match the event test's clip.
        val audio = silence(File(app.cacheDir, "heron_voice_note.wav"))
        // The memo's body holds one audio entry built from the WAV.
        val memo = MemoEntity("Heron voice note", listOf(DiaryBodyAudio(MediaBean("audio/wav", audio, 500L))))
        // Saving the memo first lets the editor load it by its sync id.
        MemoManager.updateMemo(memo)

        // The editor finds the memo through the "memo_sync_id" extra.
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().visible().get()
        // The idle lets the editor build its widgets from the loaded memo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // single fails unless the editor shows exactly one AudioWidget, the one from the memo's
        // audio entry.
        val row = editor.findViewById<com.ralrazo.aurora.view.EditorContainer>(R.id.memo_editor_container)
            .editorLayer.inputWidgets.filterIsInstance<AudioWidget>().single()
        // The widget's play icon starts playback, like an event's audio row.
        row.playIcon.performClick()

        // As in the event test, the click must have created the player.
        val player = AudioPlayer.instance!!
        // The widget, not an adapter row, is the listener here.
        assertSame(row, player.listener)
        assertTrue(player.player!!.playWhenReady)
        // The playing item must be this memo's WAV file.
        assertEquals(Uri.fromFile(audio), player.player!!.currentMediaItem!!.localConfiguration!!.uri)
    }
}
