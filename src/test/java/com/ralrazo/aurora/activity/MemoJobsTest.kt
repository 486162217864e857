/*
 * Exercises the memo side under Robolectric: the memo editor's lists, photos, recordings, blocks,
 * sharing and PDF export, the gallery's share, memo search, the memo tab and the memo groups
 * screen. Before each test, Compose frames are resumed, the test database is opened and memo
 * reloads are awaited. Memos are saved through MemoManager or through the editor's done button,
 * then reopened by the memo_sync_id the editor returns to check what was stored. Tests that reach
 * the main screen go through AppStart, which tearDown closes before the database.
 * ShadowTextPdfDocument hands out pages drawn on a TextCanvas that records the characters drawn,
 * and it keeps finished pages in a shared list that each test clears in finally.
 */
package com.ralrazo.aurora.activity

import com.ralrazo.aurora.ComposeFrames
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.TextView
import com.ralrazo.aurora.PickedImages
import com.ralrazo.aurora.RecordingMicrophone
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.print.ShadowPdfDocument
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.waitFor
import memo.widget.AudioWidget
import memo.widget.ImageWidget
import memo.widget.TodoWidget
import java.io.File
import android.os.Looper
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MemoAdapter2
import app.bullet.BulletListInputFilter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitForMemoReloads
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.editor.span.MyBulletSpan
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.view.EditorContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument

/**
 * A memo with a checklist and a bullet list saved and reopened in the memo editor,
 * one with a checklist, a photo and a recording, one shared as an image and as a PDF; memo search
 * finding a memo by its text; the memo tab listing a group's memos, adding one to the chosen group,
 * its more button opening memo search and the memo groups.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MemoJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ComposeFrames.resume()
        TestDatabase.open()
        waitForMemoReloads()
    }

    @After
    fun tearDown() {
        // Activities started through AppStart are closed before the database they read is closed.
        AppStart.closeAll()
        TestDatabase.close()
    }

    /**
     * Runs 500 ms of simulated time on the main looper so posted work and Compose frames settle
     * before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * The list toggle of the editor on the line that holds [lineText]: the editor's checklist
     * action, or for another list type the toggle it calls.
     */
    private fun toggleList(editor: MemoEditorActivity, edit: EditText, lineText: String, name: String) {
        // The list actions act on the focused field at its caret; indexOf puts the caret at the
        // first occurrence of lineText, so lineText must be unique in the text.
        edit.requestFocus()
        edit.setSelection(edit.text.indexOf(lineText))
        // Only the checklist goes through the toolbar button; every other list type calls
        // BulletListInputFilter.toggleBullet with its list name, as "ul" in the first test.
        if (name == "todo") {
            editor.findViewById<View>(R.id.memo_editor_checklist).performClick()
        } else {
            BulletListInputFilter.toggleBullet(edit, edit.editableText, name)
        }
    }

    /** Each list line of the text as "text|name|level". */
    private fun listLines(text: Spanned): List<String> =
        text.getSpans(0, text.length, MyBulletSpan::class.java).sortedBy { text.getSpanStart(it) }
            .map { "${text.subSequence(text.getSpanStart(it), text.getSpanEnd(it))}|${it.nlName}|${it.nlLevel}" }

    @Test
    fun memoWithAChecklistAndABulletListOpensAgainAsWritten() {
        // Made visible so the editor's views are attached and can take focus.
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("calendar_desc", "")).setup().visible().get()
        val layer = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
        layer.titleWidget!!.editText.setText("Campsite plan")
        val edit = layer.firstContentWidget!!.editText
        edit.setText("Pack by Friday\nTent\nStove\nCall the site")
        // Tent and Stove in one checklist get levels 1 and 2, and the bullet line that follows
        // starts again at level 1; each toggled line gains a leading space, as the expected
        // strings show.
        toggleList(editor, edit, "Tent", "todo")
        toggleList(editor, edit, "Stove", "todo")
        toggleList(editor, edit, "Call the site", "ul")
        val written = listOf(" Tent|todo|1", " Stove|todo|2", " Call the site|ul|1")
        assertEquals(written, listLines(edit.text))
        // Done saves the memo and puts its sync id in the result intent, which the reopen below
        // reads.
        editor.findViewById<View>(R.id.memo_editor_done).performClick()
        val syncId = shadowOf(editor).resultIntent.getStringExtra("memo_sync_id")

        val reopened = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", syncId)).setup().get()
        val content = reopened.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
            .firstContentWidget!!.editText.text
        // The untouched first line has no space and no list span, and reopening keeps each span's
        // name and level.
        assertEquals("Pack by Friday\n Tent\n Stove\n Call the site", content.toString())
        assertEquals(written, listLines(content))
    }

    @Test
    @Config(shadows = [RecordingMicrophone::class])
    fun memoWithAChecklistAPhotoAndARecordingOpensAgainWithAllThree() {
        // Recording needs the microphone permission; the recorder runs with the
        // RecordingMicrophone shadow from this test's config.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("calendar_desc", "")).setup().visible().get()
        val layer = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
        layer.titleWidget!!.editText.setText("Allotment")
        val edit = layer.firstContentWidget!!.editText
        edit.setText("Sow the beans")
        toggleList(editor, edit, "Sow the beans", "todo")

        // The photo action opens the system's photo picker, which hands one photo back.
        edit.setSelection(edit.length())
        // The caret is placed at the end of the text before the photo action is used.
        editor.findViewById<View>(R.id.memo_editor_image).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        // The picker is answered with one photo uri, and waitFor polls until an ImageWidget shows
        // up in the layer.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(PickedImages.photo("bean_rows.png")))
        assertTrue(waitFor { layer.inputWidgets.firstOrNull { it is ImageWidget } } != null)

        // The recording action opens the recording page: record, save, and name the recording.
        editor.findViewById<View>(R.id.memo_editor_record).performClick()
        idle()
        // The record page shows after the record action and is hidden again once the recording is
        // named.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.record_page_root).visibility)
        editor.findViewById<View>(R.id.record_icon_layout).performClick()
        // While recording, its save button says what it does.
        assertTrue(ViewDump.texts(editor.findViewById(R.id.record_save_layout)).contains(app.getString(R.string.general_save)))
        editor.findViewById<View>(R.id.record_save_layout).performClick()
        // Saving the recording asks for a name in a dialog titled recording_name; the name typed
        // there becomes the recording's custom name.
        val nameDialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.recording_name), nameDialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        nameDialog.findViewById<EditText>(R.id.dialog_input).setText("Bean tips")
        nameDialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        assertEquals(View.GONE, editor.findViewById<View>(R.id.record_page_root).visibility)

        editor.findViewById<View>(R.id.memo_editor_done).performClick()
        val syncId = shadowOf(editor).resultIntent.getStringExtra("memo_sync_id")
        val reopened = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", syncId)).setup().get()
        val widgets = reopened.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer.inputWidgets
        assertEquals(listOf(" Sow the beans|todo|1"), listLines(widgets.filterIsInstance<TodoWidget>().first().editText.text))
        val photoBlock = widgets.filterIsInstance<ImageWidget>().single()
        val photo = photoBlock.entryList.single() as MediaBean
        assertTrue(photo.isImage())
        // A tap on the photo shows it in the app's gallery.
        photoBlock.imageLayout.findViewById<View>(R.id.iv_input_image).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(reopened).nextStartedActivity.component!!.className)
        val memo = MemoManager.getMemoList(false).single { it.memoSyncId == syncId }
        // The stored memo's file for the photo is not empty, so the picked image was written among
        // the memo's files.
        assertTrue(MediaHelper.memoFile(memo, photo.fileName!!).length() > 0)
        val recording = widgets.filterIsInstance<AudioWidget>().single().audio.mediaBean
        assertEquals("Bean tips", recording.customName)
        // The recording's file is stored with the memo as well, not only referenced.
        assertTrue(MediaHelper.memoFile(memo, recording.fileName!!).length() > 0)
    }

    @Test
    fun imagesSharedAsAMemoAreKeptInIt() {
        // Set before the start, which this test expects to end on the memo editor.
        SharedPrefUtils.setWelcomeFinished(true)
        // The extras the launcher hands the main screen for images shared into the app as a memo.
        val shared = Intent(app, MainActivity::class.java).putExtra("extra_from_images", true)
            .putParcelableArrayListExtra("image_uris", arrayListOf(PickedImages.photo("seed_packet.png")))
            .putExtra("create_type", "memo_create")
        // The cast fails the test if the start with these extras does not end on the memo editor.
        val editor = AppStart.start(shared).activity as MemoEditorActivity
        val layer = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
        assertTrue(waitFor { layer.inputWidgets.firstOrNull { it is ImageWidget } } != null)

        editor.findViewById<View>(R.id.memo_editor_done).performClick()
        val syncId = shadowOf(editor).resultIntent.getStringExtra("memo_sync_id")
        val memo = MemoManager.getMemoList(false).single { it.memoSyncId == syncId }
        // single() is used twice: the memo must have one image block, and that block must hold
        // exactly one image.
        val photo = memo.bodyList!!.filterIsInstance<DiaryBodyImage>().single().imageList.single().mediaBean
        assertTrue(MediaHelper.memoFile(memo, photo.fileName!!).length() > 0)
    }

    @Test
    fun aPhotoLeftAfterRemovingTheOneBeforeItOpensInTheGallery() {
        val photos = DiaryBodyImage().apply {
            imageList = ArrayList(listOf("front_gate.png", "back_gate.png").map { name ->
                DiaryBodyImage.Info().apply { mediaBean = MediaBean(PickedImages.photo(name), "image/png") }
            })
        }
        val memo = MemoEntity("Gate", listOf(DiaryBodyText().apply {
            content = "New gate"
            contentHtml = content
        }, photos))
        // Stored directly with the two photos in one image block, so the editor opens with both.
        MemoManager.updateMemo(memo)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().get()
        val block = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
            .inputWidgets.filterIsInstance<ImageWidget>().single()
        assertEquals(2, block.entryList.size)

        // The first photo's remove button, then a tap on the photo that is left.
        block.imageLayout.itemInfoList[0].holder.itemView.findViewById<View>(R.id.iv_input_close).performClick()
        // After the removal the layout holds exactly one item.
        val left = block.imageLayout.itemInfoList.single()
        left.holder.itemView.findViewById<View>(R.id.iv_input_image).performClick()
        val gallery = shadowOf(editor).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        val shown = gallery.getParcelableArrayListExtra("uri_list", android.net.Uri::class.java)!!
        // The gallery receives only the remaining photo's content uri, at index 0, so both the
        // list and the index reflect the removal.
        assertEquals(listOf((left.entry as MediaBean).parseContentUri()), shown)
        assertEquals(0, gallery.getIntExtra("image_index", -1))
    }

    @Test
    fun theGallerySharesThePhotoSwipedTo() {
        val photos = arrayListOf(PickedImages.photo("hedge_before.png"), PickedImages.photo("hedge_after.png"))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java).putParcelableArrayListExtra("uri_list", photos)).setup().visible().get()
        // Setting the pager's current item selects the second photo, and draining the looper
        // delivers the page change before share is clicked.
        gallery.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.galleryViewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        // Share starts a chooser whose wrapped intent must stream the photo now shown, not the
        // first one.
        gallery.findViewById<View>(R.id.gallery_toolbar_share).performClick()
        val send = shadowOf(gallery).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(photos[1], send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java))
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun memoIsSharedAsAnImageAndExportedAsAPdf() {
        // FileProvider keeps each authority's folders in a static map, which outlives Robolectric's
        // per-test app and its folders: an earlier test's entry is dropped.
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        val memo = MemoEntity("Seed order", listOf(DiaryBodyText().apply {
            content = "Runner beans"
            contentHtml = content
        }))
        MemoManager.updateMemo(memo)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().get()

        // Each share goes through a chooser; the actual send intent is its EXTRA_INTENT.
        fun sent(): Intent {
            val chooser = shadowOf(editor).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        }
        // The shared file is expected in the cache's share folder under the stream uri's last path
        // segment.
        fun sentFile(send: Intent) = File(File(app.cacheDir, "share"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.lastPathSegment!!)

        // ShadowPdfDocument keeps pages in a static list, which finally clears so the pages do not
        // carry into another test.
        try {
            editor.findViewById<View>(R.id.memo_editor_export).performClick()
            val pdf = sent()
            assertEquals("application/pdf", pdf.type)
            assertTrue(sentFile(pdf).exists())
            // One page for the memo, headed by its date (its text is laid out by StaticLayout, which
            // Robolectric's canvas does not record).
            assertEquals(1, ShadowPdfDocument.pages.size)
            val canvas = shadowOf(ShadowPdfDocument.pages.single())
            // Collects every string the page's shadow canvas recorded; the memo's formatted
            // creation date must be one of them.
            val drawn = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it).text }
            assertTrue(drawn.toString(), DateFormatUtils.formatDate(app, memo.createTime) in drawn)
        } finally {
            ShadowPdfDocument.pages.clear()
        }

        // The image share runs after the PDF export and reads the next started intent, so the
        // chooser intents are read in the order they were started.
        editor.findViewById<View>(R.id.memo_editor_share).performClick()
        val image = sent()
        assertEquals("image/png", image.type)
        assertTrue(sentFile(image).length() > 0)
    }

    @Test
    fun theMemoTabsMoreButtonOpensMemoSearchAndMemoGroups() {
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // Index 2 is the tab whose view holds the memo toolbar used below.
        main.switchTab(2)
        idle()
        val more = main.getCurrentTabFragment().requireView().findViewById<View>(R.id.toolbar_memo_more)
        // The more button is clicked on each pass, and each row is then clicked in the latest
        // popup window and must start its own page.
        for ((row, page) in listOf(R.id.tv_search to MemoSearchActivity::class.java, R.id.tv_memo_groups to MemoGroupsActivity::class.java)) {
            more.performClick()
            idle()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(row).performClick()
            assertEquals(page.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    /**
     * Depth-first: returns the root itself when it has the type, otherwise the first match among
     * its children in child order, or null.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun theMemoTabListsTheChosenGroupsMemosAndOneOpens() {
        val trip = MemoGroup("group-trip", 1L, "Trip")
        MemoManager.saveMemoGroup(trip)
        val passport = MemoEntity("Passport copy", listOf(DiaryBodyText())).apply { groupSyncId = trip.groupSyncId }
        MemoManager.updateMemo(passport)
        // Created one millisecond after the passport copy, so the two memos differ in creation
        // time.
        MemoManager.updateMemo(MemoEntity("Loose note", listOf(DiaryBodyText())).apply { createTime = passport.createTime + 1 })
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        main.switchTab(2)
        idle()
        val tab = main.getCurrentTabFragment().requireView()
        val list = tab.findViewById<RecyclerView>(R.id.memo_list)
        // A lambda, so each call reads the adapter's current items after a filter or move.
        val titles = { (list.adapter as MemoAdapter2).getItems().map { (it as MemoEntity).title } }
        assertTrue(titles().containsAll(listOf("Passport copy", "Loose note")))

        // Clicks the first node that clickableWith finds for the group's name, which narrows the
        // list to that group.
        nodes(tab).firstNotNullOf { clickableWith(it, "Trip") }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertEquals(listOf("Passport copy"), titles())
        var row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(ViewDump.texts(row).contains("Passport copy"))
        row.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MemoEditorActivity::class.java.name, opened.component!!.className)
        assertEquals(passport.memoSyncId, opened.getStringExtra("memo_sync_id"))

        // In the grid the title stands above the text, not over it.
        tab.findViewById<View>(R.id.toolbar_memo_view).performClick()
        idle()
        val cell = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(cell.findViewById<View>(R.id.memo_grid_title).bottom <= cell.findViewById<View>(R.id.memo_grid_text).top)
        tab.findViewById<View>(R.id.toolbar_memo_view).performClick()
        idle()
        // row is fetched again after switching back from the grid, so the long press goes to a
        // view the list now holds.
        row = list.findViewHolderForAdapterPosition(0)!!.itemView

        // A long press moves it out of the group: "None" is the first choice.
        row.performLongClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val choices = find(dialog.window!!.decorView, RecyclerView::class.java)!!
        // The first row's check view selects it before confirming.
        choices.getChildAt(0).findViewById<View>(R.id.dialog_item_check).performClick()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        // The app's start may have read the memos in again: the stored one is looked up.
        assertEquals(null, MemoManager.getMemoList(false).single { it.memoSyncId == passport.memoSyncId }.groupSyncId)
        // The list is still filtered to Trip, so it empties once the memo leaves the group.
        assertEquals(emptyList<String>(), titles())

        // The add button writes a new memo into the chosen group; back on the tab, it is listed there.
        tab.findViewById<View>(R.id.memo_add).performClick()
        // The editor is built from the intent the add button started.
        val added = Robolectric.buildActivity(MemoEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        added.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer.titleWidget!!.editText.setText("Visa form")
        added.findViewById<View>(R.id.memo_editor_done).performClick()
        // Back on the main screen, the new memo must be stored in the chosen group and shown as
        // the only item of the filtered list.
        AppStart.comeBack(main)
        assertEquals(trip.groupSyncId, MemoManager.getMemoList(false).single { it.title == "Visa form" }.groupSyncId)
        assertEquals(listOf("Visa form"), titles())
    }

    @Test
    fun memoSearchFindsAMemoByItsText() {
        val wanted = MemoEntity("Quokka notes", listOf(DiaryBodyText().apply {
            content = "Feed the quokka at noon"
            contentHtml = content
        }))
        // A memo's sync id is its creation time: the second one is written a moment later.
        val other = MemoEntity("Wombat notes", listOf(DiaryBodyText().apply {
            content = "Brush the wombat"
            contentHtml = content
        })).apply { createTime = wanted.createTime + 1 }
        MemoManager.updateMemo(wanted)
        MemoManager.updateMemo(other)

        val search = Robolectric.buildActivity(MemoSearchActivity::class.java,
            Intent(app, MemoSearchActivity::class.java)).setup().visible().get()
        idle()
        val field = nodes(search.window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // The query differs in case and spans two words of the body, so matching ignores case and
        // is not limited to one word.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("QUOKKA at"))
        idle()

        val results = find(search.window.decorView, RecyclerView::class.java)!!
        val found = (results.adapter as MemoAdapter2).getItems().map { (it as MemoEntity).memoSyncId }
        assertTrue(found.toString(), wanted.memoSyncId in found)
        assertTrue(found.toString(), other.memoSyncId !in found)

        // A result opens in the memo editor.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // The results list is measured and laid out at 1080 by 1920 by hand so that its view
        // holders exist; findViewHolderForAdapterPosition returns null for items that are not laid
        // out.
        results.layout(0, 0, 1080, 1920)
        // The position comes from the adapter's own items, so the click reaches the wanted memo
        // whatever the order of results.
        val position = found.indexOf(wanted.memoSyncId)
        results.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(MemoEditorActivity::class.java.name, opened.component?.className)
        assertEquals(wanted.memoSyncId, opened.getStringExtra("memo_sync_id"))
    }

    /**
     * The Text values of every semantics node on the screen, each node's values joined with
     * spaces.
     */
    private fun texts(activity: android.app.Activity): List<String> = nodes(activity.window.decorView)
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { t -> t.text } }

    /** Taps the create row and saves [name] in the name dialog it opens; returns that dialog. */
    private fun createGroup(screen: MemoGroupsActivity, name: String): android.app.Dialog {
        // The create row is the last clickable node whose own Text, or a child's Text, is this
        // label.
        val label = app.getString(R.string.general_create_new)
        fun hasText(node: SemanticsNode): Boolean =
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } == label ||
                node.children.any { hasText(it) }
        nodes(screen.window.decorView).last { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // dialog_edit takes the name and dialog_confirm submits it; the dialog is returned so the
        // caller can check whether it closed.
        dialog.findViewById<EditText>(R.id.dialog_edit).setText(name)
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        return dialog
    }

    @Test
    fun memoGroupIsCreatedOnceByName() {
        val screen = Robolectric.buildActivity(MemoGroupsActivity::class.java,
            Intent(app, MemoGroupsActivity::class.java)).setup().visible().get()
        idle()
        // The first create closes its dialog, stores the group and shows the group's name on the
        // screen.
        assertFalse(createGroup(screen, "Garden ideas").isShowing)
        assertTrue(MemoManager.getMemoGroups(false).any { it.title == "Garden ideas" })
        assertTrue(texts(screen).toString(), "Garden ideas" in texts(screen))

        // The same name again is refused: the dialog stays with its message and no second group.
        val again = createGroup(screen, "Garden ideas")
        assertTrue(again.isShowing)
        assertEquals(app.getString(R.string.calendars_name_exist),
            again.findViewById<android.widget.TextView>(R.id.dialog_edit_limit).text.toString())
        // count rather than any, so a second stored group with the same title fails the check.
        assertEquals(1, MemoManager.getMemoGroups(false).count { it.title == "Garden ideas" })
    }

    /** A PDF page's canvas that keeps the characters laid-out text draws on it (not the footer's drawText(String)). */
    class TextCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        /**
         * Collects the characters from every drawText and drawTextRun overload that takes a range,
         * in call order; drawText(String, x, y, paint) is not overridden, so whole strings drawn
         * that way are left out.
         */
        val drawn = StringBuilder()
        override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
            // append(CharSequence, start, end) takes an end index, while the CharArray overloads
            // below take an offset and a count.
            drawn.append(text, start, end)
        }
        override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) {
            drawn.append(text, index, count)
        }
        override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int,
                                 x: Float, y: Float, isRtl: Boolean, paint: Paint) {
            drawn.append(text, start, end)
        }
        override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int,
                                 x: Float, y: Float, isRtl: Boolean, paint: Paint) {
            drawn.append(text, index, count)
        }
    }

    /** As ShadowPdfDocument, with pages drawn on a [TextCanvas]. */
    @Implements(PdfDocument::class)
    class ShadowTextPdfDocument {
        /**
         * Builds a PdfDocument.Page by reflection around a TextCanvas on an ARGB_8888 bitmap the
         * size of the page, so whatever the exporter draws lands on a recording canvas.
         */
        @Implementation
        fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ReflectionHelpers.ClassParameter.from(Canvas::class.java, TextCanvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))),
            ReflectionHelpers.ClassParameter.from(PdfDocument.PageInfo::class.java, info)
        )

        @Implementation
        fun finishPage(page: PdfDocument.Page) {
            // Keeps each finished page's canvas in the shared list, in the order the pages are
            // finished.
            pages.add(page.canvas as TextCanvas)
        }

        /**
         * Writes nothing; the test checks the drawn pages, not the output stream.
         */
        @Implementation
        fun writeTo(out: java.io.OutputStream) {
        }

        companion object {
            /**
             * Shared by every use of the shadow, so the test that uses it clears it in finally.
             */
            val pages = ArrayList<TextCanvas>()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowTextPdfDocument::class])
    fun aMemoTooLongForOnePageIsExportedToThePdfWhole() {
        // The same FileProvider cache clear as in the image and PDF test.
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        // Text without spaces (a long link, or CJK text) wraps mid-word, so pages break mid-word too.
        val body = "QZ".repeat(2500)
        val memo = MemoEntity("Seed order", listOf(DiaryBodyText().apply {
            content = body
            contentHtml = content
        }))
        MemoManager.updateMemo(memo)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().get()
        try {
            editor.findViewById<View>(R.id.memo_editor_export).performClick()
            val pages = ShadowTextPdfDocument.pages
            assertTrue(pages.size.toString(), pages.size > 1)
            // Only Q and Z are kept from the text drawn on all pages, and their total must be
            // 5,000, so no character is lost or drawn twice at a page break.
            val drawn = pages.joinToString("") { it.drawn.toString() }.filter { it == 'Q' || it == 'Z' }
            assertEquals(body.length, drawn.length)
        } finally {
            ShadowTextPdfDocument.pages.clear()
        }
    }

    @Test
    fun aMemoOverTheLengthCapOpensWholeAndTypingIntoItsShortBlockIsCut() {
        // One block of 25,000 characters, with a short second block after it.
        val long = "Q".repeat(25000)
        val memo = MemoEntity("Seed order", listOf(DiaryBodyText().apply {
            content = long
            contentHtml = content
        }, DiaryBodyText().apply {
            content = "Beans"
            contentHtml = content
        }))
        MemoManager.updateMemo(memo)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().visible().get()
        val blocks = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
            .inputWidgets.filterIsInstance<TodoWidget>().map { it.editText }
        // Both blocks open with their full text; the long one is not cut on load.
        assertEquals(listOf(long, "Beans"), blocks.map { it.text.toString() })
        blocks[1].requestFocus()
        // The appended s is removed at once, so typing into any block of a memo already over the
        // cap is cut, however short that block is.
        blocks[1].text.append("s")
        assertEquals("Beans", blocks[1].text.toString())
    }

    @Test
    fun backspaceAtTheStartOfASecondBlockJoinsItToTheFirst() {
        val memo = MemoEntity("Seed order", listOf(DiaryBodyText().apply {
            content = "Buy seeds"
            contentHtml = content
        }, DiaryBodyText().apply {
            content = "Plant the beans"
            contentHtml = content
        }))
        MemoManager.updateMemo(memo)
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", memo.memoSyncId)).setup().visible().get()
        val layer = editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer
        val second = layer.inputWidgets.filterIsInstance<TodoWidget>()[1].editText
        second.requestFocus()
        second.setSelection(0)
        // A DEL down-and-up pair with the caret at position 0 of the second block merges it into
        // the first: the texts join with no separator and one block is left.
        second.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        second.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals(listOf("Buy seedsPlant the beans"),
            layer.inputWidgets.filterIsInstance<TodoWidget>().map { it.editText.text.toString() })
    }
}
