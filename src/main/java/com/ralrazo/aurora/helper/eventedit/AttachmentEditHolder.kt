package com.ralrazo.aurora.helper.eventedit

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.openFile
import com.ralrazo.aurora.activity.openImagePreview
import com.ralrazo.aurora.activity.openVideoPreview
import com.ralrazo.aurora.activity.playAudio
import com.ralrazo.aurora.activity.seekAudio
import com.ralrazo.aurora.activity.stopAudio
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.adapter.AttachmentAdapter
import app.recorder.AudioActionListener
import app.recorder.PlaybackListener
import intent.ActivityIntents

class AttachmentEditHolder(helper: EventEditHelper) : BaseEventHolder(helper), AudioActionListener {
    private val attachmentAdapter: AttachmentAdapter = AttachmentAdapter()
    /**
     * Built lazily so event.syncId is read on first use, after the event is available.
     */
    private val mediaHelper: MediaHelper by lazy { createMediaHelper() }

    override fun initViews() {
        attachmentAdapter.setPlaybackListener(this)
        attachmentAdapter.addChildClickListener(
            R.id.files_delete,
            { item, v, position ->
                onFileDelete(
                    item as MediaBean,
                    v,
                    position
                )
            })
        attachmentAdapter.addChildClickListener(
            R.id.media_delete,
            { item, v, position ->
                onMediaDelete(
                    item as MediaBean,
                    v,
                    position
                )
            })
        attachmentAdapter.setItemClickListener { item, position ->
            openMedia(item as MediaBean, position)
        }
        activity.viewHolder?.run {
            setClickListenerAt(R.id.event_edit_attachment_area) { v: View -> onAttachClick(v) }
            val recyclerView = findViewById<RecyclerView>(R.id.event_edit_attachment_rv)
            val layoutManager = GridLayoutManager(activity, 3)
            // Images and videos take one of three columns so they form a grid, while every other
            // attachment row spans the full width.
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (attachmentAdapter.isMediaAt(position)) {
                        return 1
                    }
                    return 3
                }
            })
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(attachmentAdapter)
        }
    }

    private fun createMediaHelper(): MediaHelper {
        return MediaHelper(
            activity, "/event", event.syncId,
            MediaLoadListener(this)
        )
    }

    override fun updateView() {
        refreshEvent()
        activity.viewHolder?.run {
            val isOutlookCalendar = group is OutlookCalendar
            // Outlook and iCloud groups show no attachment list or icon; only groups that are not
            // Outlook, iCloud or Google show the tappable add area.
            val showEditView = !isOutlookCalendar && group !is ICloudCalendar
            val showNoEditView =
                group !is OutlookCalendar && group !is ICloudCalendar && group !is GoogleCalendar
            if (showEditView) {
                // This visibility is overridden a few lines below by showEditView, so the list
                // stays visible even when empty.
                setVisibleAt(R.id.event_edit_attachment_rv, event.attachmentsNotEmpty)
                attachmentAdapter.setItems(event.attachments?.mediaBeans?.let {
                    // For Google calendars only beans with a googleAttachment are listed, so
                    // local-only files are hidden there.
                    if (group is GoogleCalendar) {
                        it.filterTo(ArrayList<Any?>()) { file -> file.googleAttachment != null }
                    } else {
                        ArrayList<Any?>(it)
                    }
                })
                attachmentAdapter.notifyDataSetChanged()
            }
            setVisibleAt(R.id.event_edit_attachment_area, showNoEditView)
            setVisibleAt(R.id.event_edit_attachment_rv, showEditView)
            setVisibleAt(R.id.event_edit_attachment_value, showNoEditView)
            setVisibleAt(R.id.event_edit_attachment_arrow, showNoEditView)
            setVisibleAt(R.id.event_edit_attachment_ic, showEditView)
            setVisibleAt(R.id.event_edit_attachment_title, showEditView)
        }
    }

    private fun onAttachClick(v: View) {
        DataReportUtils.reportEvent("event_fcreate_attach_click")

        val items = attachmentAdapter.dataList
        // A free user can add a first attachment; any further one opens the pro page instead of
        // the picker.
        if (items.isNotEmpty() && !BillingManager.isProUser) {
            BaseActivity.openProPage(activity, "eventattach")
            return
        }
        mediaHelper.showAttachmentDialog(false) { bean -> onMediaPicker(bean) }
    }

    /** Copies the given files into the event's folder and adds them when copied. */
    fun loadFiles(mediaBeans: MutableList<MediaBean>) {
        mediaHelper.loadFiles(mediaBeans)
    }

    private fun onFileDelete(bean: MediaBean, v: View, position: Int) {
        removeMedia(bean)
    }

    private fun onMediaDelete(bean: MediaBean, v: View, position: Int) {
        removeMedia(bean)
    }

    override fun handleBackPressed(): Boolean {
        val viewHolder = activity.viewHolder
        // Back first dismisses the loading overlay, then lets the media helper handle any state of
        // its own, and only otherwise lets the activity go back.
        if (viewHolder != null && viewHolder.isShownAt(R.id.loading_view)) {
            viewHolder.setVisibleAt(R.id.loading_view, false)
            return true
        }
        if (mediaHelper.dismissRecordPanel()) {
            return true
        }
        return false
    }

    private fun onMediaPicker(bean: MediaBean?) {
        if (bean != null) {
            if (bean.isImage()) {
                DataReportUtils.reportEvent("event_fcreate_attach_addphoto")
                if (bean.fromCap) {
                    DataReportUtils.reportEvent("event_fcreate_attach_addphoto_cam")
                }
            }
            event.enhance.addAttachments(arrayListOf(bean))
            updateView()
        }
    }

    private fun openMedia(bean: MediaBean, position: Int) {
        // Google attachments open by URL and never fall through to local preview, even when the
        // URL is null.
        if (bean.googleAttachment != null) {
            val fileUrl = bean.googleAttachment?.fileUrl
            if (fileUrl != null) {
                with(ShareFeedbackUtils) {
                    ActivityIntents.openInGoogleDocs(activity, fileUrl)
                }
            }
            return
        }
        if (bean.isImage()) {
            // The preview gets every item in the adapter, not just images, so position lines up
            // with the adapter index; items whose URI can't be parsed are added as null.
            val array = attachmentAdapter.dataList
            val list: MutableList<Uri?> = ArrayList(array.size)
            for (media in array) {
                list.add((media as MediaBean).parseContentUri())
            }
            activity.openImagePreview("", list, position)
        } else if (bean.isVideo()) {
            val uri = bean.parseContentUri()
            if (uri != null) {
                activity.openVideoPreview("", uri)
            }
        } else if (!bean.isAudio()) {
            val uri = bean.parseContentUri()
            if (uri != null) {
                activity.openFile(uri, bean.mimeType)
            }
        }
    }

    private fun removeMedia(bean: MediaBean) {
        event.enhance.removeAttachment(bean)
        updateView()
    }

    /**
     * Additions are reported as photos only when every bean is an image, and as camera photos only
     * when every one also came from the camera; an empty list counts as both. Beans are added in
     * every case.
     */
    private fun addMediaList(mediaBeanList: List<MediaBean>) {
        var noAttachImage = false
        if (mediaBeanList.isNotEmpty()) {
            for (bean in mediaBeanList) {
                if (!bean.isImage()) {
                    noAttachImage = true
                    break
                }
            }
        }
        if (noAttachImage) {
            event.enhance.addAttachments(mediaBeanList)
            updateView()
            return
        }

        var noAttachPhoto = false
        DataReportUtils.reportEvent("event_fcreate_attach_addphoto")
        if (mediaBeanList.isNotEmpty()) {
            for (bean in mediaBeanList) {
                if (!bean.fromCap) {
                    noAttachPhoto = true
                    break
                }
            }
            if (noAttachPhoto) {
                event.enhance.addAttachments(mediaBeanList)
                updateView()
                return
            }
            DataReportUtils.reportEvent("event_fcreate_attach_addphoto_cam")
        } else {
            DataReportUtils.reportEvent("event_fcreate_attach_addphoto_cam")
        }
        event.enhance.addAttachments(mediaBeanList)
        updateView()
    }

    /**
     * Hides the loading overlay before adding, so it goes away whether or not the list is empty.
     */
    class MediaLoadListener(private val holder: AttachmentEditHolder) :
        MediaHelper.MediaLoadCallback {
        override fun onLoaded(mediaBeanList: MutableList<MediaBean>) {
            holder.activity.viewHolder?.setVisibleAt(R.id.loading_view, false)
            holder.addMediaList(mediaBeanList)
        }

        override fun onStart() {
            holder.activity.viewHolder?.setVisibleAt(R.id.loading_view, true)
        }
    }

    override fun onGroupChanged(old: GroupInterface) {
        super.onGroupChanged(old)
        updateView()
    }

    override fun onItemClick(listener: PlaybackListener?) {

    }

    override fun onPlayClick(listener: PlaybackListener?) {
        listener?.let { activity.playAudio(it) }
    }

    /**
     * Playback stops after removal so a deleted audio item doesn't keep playing.
     */
    override fun onDeleteClick(audioListener: PlaybackListener, mediaBean: MediaBean) {
        removeMedia(mediaBean)
        activity.stopAudio()
    }

    override fun onSeek(listener: PlaybackListener?, value: Int) {
        activity.seekAudio(listener, value)
    }
}
