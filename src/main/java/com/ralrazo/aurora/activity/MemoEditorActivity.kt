package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.getAttachmentsFromIntent
import com.ralrazo.aurora.view.EditorContainer
import com.ralrazo.aurora.view.EditorLayer
import diary.DiaryBody
import memo.widget.AudioWidget
import memo.widget.BaseWidget
import memo.widget.ImageWidget
import memo.widget.TodoWidget

/**
 * Writes a new memo or edits the one named by memo_sync_id (extras of
 * ActivityNavigator.openMemoEditor). A new memo starts in group memo_group_id with the text of
 * calendar_desc and the images of extra_attachments. The title and the blocks of the editor layer
 * are saved on done and on back.
 */
class MemoEditorActivity : BaseActivity() {

    private var memo: MemoEntity? = null
    private lateinit var editorLayer: EditorLayer
    /** Image blocks keep the body they were opened with. */
    private val imageBodies = HashMap<ImageWidget, DiaryBodyImage>()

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

        val syncId = intent.getStringExtra("memo_sync_id")
        memo = syncId?.let { id -> MemoManager.getMemoList(true).find { it.memoSyncId == id } }
        DataReportUtils.reportEvent(if (memo == null) "memo_create_show" else "memo_detail_show")
        memo?.let { loadMemo(it) } ?: editorLayer.createFirstTextWidget(
            DiaryBodyText().apply {
                val desc = intent.getStringExtra("calendar_desc").orEmpty()
                content = desc
                contentHtml = desc
            }
        )
        // Images shared into the app as a memo (LaunchIntentHandler) open in it, as many as the user
        // may pick.
        if (memo == null) {
            getAttachmentsFromIntent(intent, this, MediaHelper.MAX_COUNT, 1)?.let { editorLayer.insertImageWidget(it.mediaBeans) }
        }

        findViewById<View>(R.id.toolbar_back)!!.setOnClickListener { saveAndClose() }
        findViewById<View>(R.id.memo_editor_done)!!.setOnClickListener { saveAndClose() }
    }

    override fun handleBackPress() = saveAndClose()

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
            // A block added here holds its pictures' media.
            is ImageWidget -> imageBodies[widget] ?: DiaryBodyImage().apply {
                imageList = widget.entryList.mapTo(ArrayList()) { bean -> DiaryBodyImage.Info().apply { mediaBean = bean as MediaBean } }
            }
            else -> null
        }
    }

    private fun saveAndClose() {
        val title = editorLayer.titleWidget?.text.orEmpty()
        val body = collectBody()
        val empty = title.isBlank() && body.all { it is DiaryBodyText && it.content.isNullOrBlank() }
        // An untouched new memo is not stored.
        if (memo != null || !empty) {
            val entity = memo ?: MemoEntity(title, body).apply {
                groupSyncId = intent.getStringExtra("memo_group_id")
            }
            entity.title = title
            entity.bodyList = body
            MemoManager.updateMemo(entity)
            setResult(Activity.RESULT_OK, Intent().putExtra("memo_sync_id", entity.memoSyncId))
        }
        finish()
    }
}
