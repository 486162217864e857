package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.graphics.Bitmap
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import app.bullet.BulletListInputFilter
import app.pdf.DiaryPdfRenderer
import app.recorder.AudioActionListener
import app.recorder.PlaybackListener
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.utils.DiaryBitmapUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.getAttachmentsFromIntent
import com.ralrazo.aurora.view.EditorContainer
import com.ralrazo.aurora.view.EditorLayer
import db.ImageActionListener
import diary.DiaryBody
import memo.widget.AudioWidget
import memo.widget.BaseWidget
import memo.widget.ImageWidget
import memo.widget.TodoWidget
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a new memo or edits the one named by memo_sync_id (extras of
 * ActivityNavigator.openMemoEditor). A new memo starts in group memo_group_id with the text of
 * calendar_desc and the images of extra_attachments. The title and the blocks of the editor layer
 * are saved on done and on back.
 */
class MemoEditorActivity : BaseActivity() {

    private var memo: MemoEntity? = null
    /** The memo written here: the opened one, or a new one whose sync id names its media folder. */
    private lateinit var entity: MemoEntity
    private lateinit var editorLayer: EditorLayer
    /** Image blocks keep the body they were opened with. */
    private val imageBodies = HashMap<ImageWidget, DiaryBodyImage>()
    /** Picked images and recordings are copied into the memo's media folder, then inserted at the cursor. */
    private val mediaHelper by lazy {
        MediaHelper(this, "/memo", entity.memoSyncId, object : MediaHelper.MediaLoadCallback {
            override fun onStart() {
                viewHolder?.setVisibleAt(R.id.loading_view, true)
            }

            override fun onLoaded(mediaBeanList: MutableList<MediaBean>) {
                viewHolder?.setVisibleAt(R.id.loading_view, false)
                val images = mediaBeanList.filter { it.isImage() || it.isVideo() }
                if (images.isNotEmpty()) editorLayer.insertImageWidget(ArrayList(images))
                mediaBeanList.filter { it.isAudio() }.forEach { editorLayer.insertAudioWidget(it) }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_editor)
        editorLayer = findViewById<EditorContainer>(R.id.memo_editor_container)!!.editorLayer
        // Voice notes play through the app's shared player, as event attachments do.
        editorLayer.setAudioListener(object : AudioActionListener {
            override fun onPlayClick(listener: PlaybackListener?) {
                listener?.let { playAudio(it) }
            }

            override fun onSeek(listener: PlaybackListener?, position: Int) = seekAudio(listener, position)

            override fun onItemClick(listener: PlaybackListener?) {
            }

            override fun onDeleteClick(listener: PlaybackListener?, mediaBean: MediaBean?) = stopAudio()
        })

        // A tap on a picture shows its block's pictures in the gallery; a video plays in the player.
        editorLayer.setImageClickListener(object : ImageActionListener {
            override fun onImageClick(widget: ImageWidget?, bean: MediaBean, position: Int) {
                val uri = bean.parseContentUri() ?: return
                if (bean.isVideo()) {
                    openVideoPreview("", uri)
                } else {
                    val images = widget?.entryList.orEmpty().filterIsInstance<MediaBean>()
                    openImagePreview("", images.map { it.parseContentUri() }, position)
                }
            }
        })

        val syncId = intent.getStringExtra("memo_sync_id")
        memo = syncId?.let { id -> MemoManager.getMemoList(true).find { it.memoSyncId == id } }
        DataReportUtils.reportEvent(if (memo == null) "memo_create_show" else "memo_detail_show")
        entity = memo ?: MemoEntity(null, null)
        memo?.let { loadMemo(it) } ?: editorLayer.createFirstTextWidget(
            DiaryBodyText().apply {
                val desc = intent.getStringExtra("calendar_desc").orEmpty()
                content = desc
                contentHtml = desc
            }
        )
        // Images shared into the app as a memo (LaunchIntentHandler) are copied in as picked ones
        // are, as many as the user may pick.
        if (memo == null) {
            getAttachmentsFromIntent(intent, this, MediaHelper.MAX_COUNT, 1)?.let { mediaHelper.loadFiles(it.mediaBeans) }
        }

        findViewById<View>(R.id.toolbar_back)!!.setOnClickListener { saveAndClose() }
        findViewById<View>(R.id.memo_editor_done)!!.setOnClickListener { saveAndClose() }
        // The list action of the memo editor: a checklist line where the cursor is, or none again.
        findViewById<View>(R.id.memo_editor_checklist)!!.setOnClickListener {
            val edit = contentEdit()
            BulletListInputFilter.toggleBullet(edit, edit.editableText, "todo")
        }
        findViewById<View>(R.id.memo_editor_image)!!.setOnClickListener {
            contentEdit()
            mediaHelper.pickMedia(10002)
        }
        findViewById<View>(R.id.memo_editor_record)!!.setOnClickListener {
            contentEdit()
            mediaHelper.showRecordPage(false) { media -> editorLayer.insertAudioWidget(media) }
        }
        findViewById<View>(R.id.memo_editor_share)!!.setOnClickListener { shareImage() }
        findViewById<View>(R.id.memo_editor_export)!!.setOnClickListener { exportPdf() }
    }

    /** Back first closes the recording page, as in the event editor. */
    override fun handleBackPress() {
        if (!mediaHelper.dismissRecordPanel()) saveAndClose()
    }

    /**
     * The text block the editor's actions work on: the one last focused, or the first one while
     * the title has the focus, as the editor layer's inserts choose.
     */
    private fun contentEdit(): EditText {
        val last = editorLayer.lastFocusEdit
        val edit = if (last == null || last == editorLayer.titleWidget?.editText) editorLayer.firstContentWidget!!.editText else last
        edit.requestFocus()
        return edit
    }

    /** The memo as the editor shows it now, for sharing and export. */
    private fun currentMemo(): MemoEntity = entity.apply {
        title = editorLayer.titleWidget?.text.orEmpty()
        bodyList = collectBody()
    }

    /** Shares the memo drawn as one image (DiaryBitmapUtils). */
    private fun shareImage() {
        val bitmap = DiaryBitmapUtils.drawDiaryToBitmap(this, currentMemo()) ?: return
        val file = shareFile("png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        sendFile(file, "image/png")
    }

    /** Exports the memo as an A4 PDF (DiaryPdfRenderer) and offers it to other apps. */
    private fun exportPdf() {
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        val document = PrintedPdfDocument(this, attributes)
        val file = shareFile("pdf")
        try {
            DiaryPdfRenderer.drawDiaryToPdf(this, listOf(currentMemo()), true, document)
            FileOutputStream(file).use { document.writeTo(it) }
        } finally {
            document.close()
        }
        sendFile(file, "application/pdf")
    }

    private fun shareFile(extension: String): File =
        File(File(cacheDir, "share").apply { mkdirs() }, "${entity.memoSyncId}.$extension")

    private fun sendFile(file: File, mimeType: String) {
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.general_share)))
    }

    private fun loadMemo(entity: MemoEntity) {
        editorLayer.setEntryTitle(entity)
        var first = true
        entity.bodyList.orEmpty().forEach { body ->
            when (body) {
                is DiaryBodyText -> if (first) editorLayer.createFirstTextWidget(body) else editorLayer.createTextWidget(body)
                is DiaryBodyAudio -> editorLayer.createAudioWidget(body, entity)
                is DiaryBodyImage -> imageBodies[editorLayer.createImageWidget(body)] = body
            }
            first = false
        }
        // A memo whose body does not start with text still gets its first text block.
        if (editorLayer.firstContentWidget == null) editorLayer.createFirstTextWidget(null)
    }

    private fun collectBody(): List<DiaryBody> = editorLayer.inputWidgets.mapNotNull { widget: BaseWidget ->
        when (widget) {
            is TodoWidget -> DiaryBodyText().apply {
                content = widget.text.orEmpty()
                contentHtml = widget.html
            }
            is AudioWidget -> widget.audio
            // The images the block shows now; those it was opened with keep their stored entries.
            is ImageWidget -> DiaryBodyImage().apply {
                val opened = imageBodies[widget]?.imageList.orEmpty()
                imageList = ArrayList(widget.entryList.filterIsInstance<MediaBean>().map { bean ->
                    opened.firstOrNull { it.mediaBean === bean } ?: DiaryBodyImage.Info().apply {
                        imageName = bean.fileName
                        mediaBean = bean
                    }
                })
            }.takeIf { it.imageList.isNotEmpty() }
            else -> null
        }
    }

    private fun saveAndClose() {
        val title = editorLayer.titleWidget?.text.orEmpty()
        val body = collectBody()
        val empty = title.isBlank() && body.all { it is DiaryBodyText && it.content.isNullOrBlank() }
        // An untouched new memo is not stored.
        if (memo != null || !empty) {
            if (memo == null) {
                entity.groupSyncId = intent.getStringExtra("memo_group_id")
                SharedPrefUtils.setMemoCreateCount(SharedPrefUtils.getMemoCreateCount() + 1)
            }
            entity.title = title
            entity.bodyList = body
            MemoManager.updateMemo(entity)
            setResult(Activity.RESULT_OK, Intent().putExtra("memo_sync_id", entity.memoSyncId))
        }
        finish()
    }
}
