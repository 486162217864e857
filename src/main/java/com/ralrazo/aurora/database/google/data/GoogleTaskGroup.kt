package com.ralrazo.aurora.database.google.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.google.api.services.tasks.model.TaskList

/**
 * Local copy of a remote task list. Equality and hash use taskGroupId only, so two accounts
 * sharing a list id compare equal.
 */
class GoogleTaskGroup : GroupInterface, DbEntity {

    var id: Long? = null

    var kind: String? = null
    var etag: String? = null
    var selfLink: String? = null
    var updated: String? = null

    var uploadStatus: Int = 0

    var accountId: String
    var taskGroupId: String
    var title = ""
    var colorHex = "#434faf"
    var checked = true

    /**
     * Child tasks are attached in memory and are not serialized.
     */
    @Transient
    var googleTasks = ArrayList<GoogleTask>()

    constructor(accountId: String, taskGroupId: String) {
        this.accountId = accountId
        this.taskGroupId = taskGroupId
    }

    /**
     * A missing title becomes an empty string so the group name is never null.
     */
    constructor(accountId: String, taskList: TaskList) : this(accountId, taskList.id) {
        this.title = taskList.title ?: ""
        this.kind = taskList.kind
        this.etag = taskList.etag
        this.selfLink = taskList.selfLink
        this.updated = taskList.updated
    }

    override fun describeContents(): Int = 0

    /**
     * Only the two ids are parcelled, so title, colour, visibility and child tasks fall back to
     * their defaults when read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
        dest.writeString(taskGroupId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != GoogleTaskGroup::class.java) return false
        val taskGroup: GoogleTaskGroup = other as GoogleTaskGroup
        if (taskGroupId != taskGroup.taskGroupId) return false
        return true
    }

    override fun getDbId() = id ?: 0L

    override fun setDbId(id: Long) {
        this.id = id
    }

    override fun getGroupUniqueId() = taskGroupId

    override fun getGroupName() = title

    override fun getGroupColorHex() = colorHex

    override fun isGroupVisible() = checked

    /**
     * Every group is editable and none is reported as deleted.
     */
    override fun canGroupEdit() = true

    override fun isGroupDelete() = false

    override fun toShareData(): ShareGroupData = super.toShareData()

    override fun hashCode() = taskGroupId.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoogleTaskGroup> = object : Parcelable.Creator<GoogleTaskGroup> {
            // Read order must match writeToParcel: accountId, then taskGroupId.
            override fun createFromParcel(parcel: Parcel): GoogleTaskGroup =
                GoogleTaskGroup(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<GoogleTaskGroup?> = arrayOfNulls(size)
        }
    }
}
