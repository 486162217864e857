package com.ralrazo.aurora.database.google.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.task.data.TaskBean
import com.google.api.services.tasks.model.Task
import java.util.Calendar

/**
 * Local copy of a remote task. Identity rests on taskId alone, so equals and hashCode ignore the
 * db id and every synced field.
 */
class GoogleTask : Parcelable, DbEntity {

    var accountId: String
    var taskGroupId: String
    var kind: String? = null

    var id: Long? = null
    var title: String? = null
    var due: String? = null
    var uploadStatus: Int = 0
    var parent: String? = null
    var status: String? = null
    var position: String? = null
    var notes: String? = null
    var hidden = false
    var completed: String? = null
    var deleted = false
    var etag: String? = null
    var links: MutableList<Task.Links>? = null
    var selfLink: String? = null
    var updated: String? = null
    var taskId: String

    // APP special info
    var appSpecialInfo: AppSpecialInfo? = null
    var reminders: EventReminders? = null

    /**
     * Lazily built view of this task, kept out of serialization and never cleared, so edits made
     * after the first conversion are not reflected.
     */
    @Transient
    var taskBeanConvert: TaskBean? = null

    /**
     * The calendar passed on later calls is ignored once a TaskBean has been cached.
     */
    fun convertTaskBean(calendar: Calendar): TaskBean {
        if (taskBeanConvert == null) {
            taskBeanConvert = EventSyncConverter.instance.convertGoogleTaskToTaskBean(this, calendar)
        }
        return taskBeanConvert!!
    }

    constructor(accountId: String, taskGroupId: String, taskId: String) {
        this.accountId = accountId
        this.taskGroupId = taskGroupId
        this.taskId = taskId
    }

    /**
     * Nullable Boolean fields from the API default to false when absent.
     */
    constructor(accountId: String, taskGroupId: String, task: Task) : this(accountId, taskGroupId, task.id) {
        this.kind = task.kind
        this.title = task.title
        this.due = task.due
        this.parent = task.parent
        this.status = task.status
        this.position = task.position
        this.notes = task.notes
        this.hidden = task.hidden ?: false
        this.completed = task.completed
        this.deleted = task.deleted ?: false
        this.etag = task.etag
        this.links = task.links
        this.selfLink = task.selfLink
        this.updated = task.updated
    }

    override fun describeContents(): Int = 0

    /**
     * Only the three ids are parcelled, so a task read back from a Parcel has every other field at
     * its default and no cached TaskBean.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
        dest.writeString(taskGroupId)
        dest.writeString(taskId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != GoogleTask::class.java) return false
        val task: GoogleTask = other as GoogleTask
        if (taskId != task.taskId) return false
        return true
    }

    /**
     * Zero stands for a row not yet stored, while id is still null.
     */
    override fun getDbId() = id ?: 0L

    override fun setDbId(id: Long) {
        this.id = id
    }

    override fun hashCode() = taskId.hashCode()

    /**
     * Carries app-only data from a stored copy into a freshly fetched task, since the remote copy
     * never holds it.
     */
    fun updateDataInApp(findTask: GoogleTask) {
        appSpecialInfo = findTask.appSpecialInfo
        reminders = findTask.reminders
    }

    companion object {
        const val STATUS_NEEDSACTION = "needsAction"
        const val STATUS_COMPLETED = "completed"

        @JvmField
        val CREATOR: Parcelable.Creator<GoogleTask> = object : Parcelable.Creator<GoogleTask> {
            // Read order must match writeToParcel: accountId, taskGroupId, taskId.
            override fun createFromParcel(parcel: Parcel): GoogleTask =
                GoogleTask(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<GoogleTask?> = arrayOfNulls(size)

        }
    }
}
