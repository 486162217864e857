package com.ralrazo.aurora.drivesync.model

import android.net.Uri
import android.os.Parcelable
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.MediaHelper
import com.google.gson.Gson
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Parcelable sync copy of a TaskBean. taskListId carries the task's taskGroupId, and createTime
 * also seeds the sync id and dbId.
 */
@Parcelize
class SyncTaskBean(var taskListId: String, var createTime: Long) : Parcelable,
    ResSyncItem {
    var dueDateTime: Long? = null
    var title: String = ""
    var dueDateTimeZone: String? = null
    var description: String = ""

    val subTaskList: ArrayList<SubTask> = ArrayList()
    var repeat: EventRepeat? = null
    var reminders: EventReminders? = null

    var appSpecialInfo: AppSpecialInfo? = null
    var allDay: Boolean = false
    var delete: Boolean = false
    var updateTime: Long = 0

    var attachments: String? = null

    @Transient
    private var tempEventAttachment: EventAttachments? = null
    /**
     * Parsed once and cached. Null or unparseable JSON gives an empty list. Reassigning
     * attachments afterwards does not refresh this value.
     */
    val eventAttachments: EventAttachments
        get() {
            return tempEventAttachment?.run {
                return@run this
            } ?: kotlin.run {
                val json = attachments
                var attachments: EventAttachments? = null
                try {
                    attachments = Gson().fromJson<EventAttachments>(
                        json,
                        EventAttachments::class.java
                    )
                } catch (e: Exception) {
                    // Unparseable JSON falls back to empty attachments below
                }
                if (attachments == null) {
                    attachments = EventAttachments(ArrayList())
                }
                tempEventAttachment = attachments
                return@run attachments
            }
        }

    /**
     * Repeat and appSpecialInfo get fresh instances, so edits here do not touch the source
     * TaskBean.
     */
    constructor(taskBean: TaskBean) : this(taskBean.taskGroupId, taskBean.createTime) {
        dueDateTime = taskBean.dueDateTime
        title = taskBean.title
        dueDateTimeZone = taskBean.dueDateTimeZone
        description = taskBean.description
        subTaskList.clear()
        subTaskList.addAll(taskBean.subTaskList)
        repeat = taskBean.repeat?.let {
            EventRepeat().apply { copyData(it) }
        }
        reminders = taskBean.reminders?.let {
            EventReminders(it.reminderTimes)
        }
        appSpecialInfo = taskBean.appSpecialInfo?.let {
            AppSpecialInfo().apply { update(it) }
        }
        allDay = taskBean.allDay
        delete = taskBean.delete
        updateTime = taskBean.updateTime

        // Null converter output is stored as an empty string, not null.
        attachments = EventSyncConverter.instance.roomConverters.attachmentsToJson(taskBean.attachments) ?: ""
    }

    fun toTaskBean(): TaskBean {
        val aReal = TaskBean(taskListId, createTime, dueDateTime, dueDateTimeZone, title, description).also { taskBean ->
            taskBean.subTaskList.clear()
            taskBean.subTaskList.addAll(subTaskList)

            taskBean.repeat = repeat?.let {
                EventRepeat().apply { copyData(it) }
            }
            taskBean.reminders = reminders?.let {
                EventReminders(it.reminderTimes)
            }
            taskBean.appSpecialInfo = appSpecialInfo?.let {
                AppSpecialInfo().apply { update(it) }
            }
            taskBean.allDay = allDay
            taskBean.delete = delete
            taskBean.updateTime = updateTime
            // Keep only media whose local file exists, pointing contentUri at that file
            taskBean.attachments = EventSyncConverter.instance.roomConverters.attachmentsFromJson(attachments)?.apply {
                try {
                    // A failure on one media item drops only that item. A failure of the whole
                    // mapping empties the list instead.
                    this.mediaBeans = this.mediaBeans.mapNotNull {
                        it.apply {
                            try {
                                // Media without a fileName cannot be located, so it is dropped.
                                it.fileName?.run {
                                    // Files are looked up under this bean's sync id, so createTime
                                    // must match the one used when the media was saved.
                                    val file = MediaHelper.taskFile(getSyncId(), this)
                                    if (file.exists()) {
                                        it.contentUri = Uri.fromFile(file).toString()
                                    } else {
                                        return@mapNotNull null
                                    }
                                } ?: return@mapNotNull null
                            } catch (e: Exception) {
                                DataReportUtils.report(e)
                                return@mapNotNull null
                            }
                        }
                    }.let { ArrayList(it) }
                } catch (e: Exception) {
                    DataReportUtils.report(e)
                    mediaBeans = ArrayList()
                }
            }
        }
        return aReal
    }

    /**
     * Not parceled. A bean rebuilt from a Parcel starts again from createTime.
     */
    @IgnoredOnParcel
    @Transient
    @JvmField var dbId: Long = createTime

    override fun getDbId(): Long = dbId

    override fun setDbId(dbId: Long) {
        this.dbId = dbId
    }

    @IgnoredOnParcel
    @Transient
    @JvmField var newResZipFileId: String? = null

    override fun getNewResZipFileId(): String? = newResZipFileId

    override fun setNewResZipFileId(newResZipFileId: String?) {
        this.newResZipFileId = newResZipFileId
    }

    /**
     * Reading this parses and caches the attachments JSON on first use.
     */
    override fun getHasBigRes(): Boolean = eventAttachments.mediaBeans.size > 0

    /**
     * Derived from createTime alone, not from taskListId.
     */
    override fun getSyncId(): String = TaskBean.syncIdOf(createTime)

    override fun getSyncUpdateTime(): Long = updateTime

    @IgnoredOnParcel
    @Transient
    @JvmField var resZipFileId: String? = null

    override fun getResZipFileId(): String? = resZipFileId

    override fun setResZipFileId(resZipFileId: String?) {
        this.resZipFileId = resZipFileId
    }

    override fun isDeleted(): Boolean = delete
}
