package com.ralrazo.aurora.database.task.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.drivesync.model.SyncTaskGroup
import com.ralrazo.aurora.manager.CalendarColorManager

class TaskGroup (
    /**
     * Custom ID
     */
    val taskGroupId: String,

    /**
     * Creation Time
     */
    var createTime: Long,

    /**
     * Task Group Name
     */
    var title: String,

    /**
     * Color Hex Value
     */
    var colorHex: String,

    /**
     * color Value comes from the App
     */
    var colorFromApp: Boolean,

    /**
     * 显示or隐藏
     */
    var checked: Boolean = true,

    /**
     * Delete
     */
    var delete: Boolean = false,

    /**
     * Update time
     */
    var updateTime: Long = 0,
) : GroupInterface, Comparable<TaskGroup>, DbEntity {

    /**
     * Database row id, null until setDbId is called; getDbId reports 0 while unset.
     */
    var id: Long? = null

    /**
     * A status of 1 from the synced group means deleted; any other value reads as not deleted.
     */
    constructor(syncTaskGroup: SyncTaskGroup) : this(
        taskGroupId = syncTaskGroup.id,
        createTime = syncTaskGroup.cTime,
        title = syncTaskGroup.title,
        colorHex = syncTaskGroup.colorHex,
        colorFromApp = syncTaskGroup.colorFromApp,
        checked = syncTaskGroup.checked,
        delete = syncTaskGroup.status == 1,
        updateTime = syncTaskGroup.uTime
    )

    companion object CREATOR : Parcelable.Creator<TaskGroup> {
        override fun createFromParcel(parcel: Parcel): TaskGroup {
            val taskGroupId = parcel.readString()
            val createTime = parcel.readLong()
            val title = parcel.readString()
            val colorHex = parcel.readString()
            val colorFromApp = parcel.readInt() != 0
            // Read in the same order as writeToParcel writes; the fifth through seventh values are
            // colorFromApp, checked and delete.
            val show = parcel.readInt() != 0
            val delete = parcel.readInt() != 0
            val updateTime = parcel.readLong()
            return TaskGroup(
                taskGroupId = taskGroupId!!,
                createTime = createTime,
                title = title!!,
                colorHex = colorHex!!,
                colorFromApp = colorFromApp,
                checked = show,
                delete = delete,
                updateTime = updateTime
            )
        }

        override fun newArray(size: Int): Array<TaskGroup?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Copies every synced field except the id, which stays as constructed, so it is safe to reuse
     * an existing row for the same group.
     */
    fun updateData(syncTaskGroup: SyncTaskGroup) {
        createTime = syncTaskGroup.cTime
        title = syncTaskGroup.title
        colorHex = syncTaskGroup.colorHex
        colorFromApp = syncTaskGroup.colorFromApp
        checked = syncTaskGroup.checked
        delete = syncTaskGroup.status == 1
        updateTime = syncTaskGroup.uTime
    }

    /**
     * Orders by createTime; groups created at the same moment compare as 0, so this ordering
     * disagrees with equals.
     */
    override fun compareTo(other: TaskGroup): Int {
        return createTime.compareTo(other.createTime)
    }

    /**
     * Identity rests on taskGroupId alone, matching hashCode; two groups with the same id but
     * different titles or colours are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TaskGroup
        if (taskGroupId != other.taskGroupId) return false
        return true
    }

    override fun hashCode(): Int {
        return taskGroupId.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getGroupUniqueId(): String? {
        return taskGroupId
    }

    override fun getGroupName(): String? {
        return title
    }

    override fun setDbId(id: Long) {
        this.id = id
    }

    override fun getDbId(): Long {
        return id?:0
    }

    override fun canGroupEdit(): Boolean {
        return true
    }

    override fun isGroupDelete(): Boolean {
        return delete
    }

    override fun isGroupVisible(): Boolean {
        return checked
    }

    /**
     * Same fields as the sync overload; taskGroupId and the database id are left unchanged.
     */
    fun updateData(taskGroup: TaskGroup) {
        createTime = taskGroup.createTime
        title = taskGroup.title
        colorHex = taskGroup.colorHex
        colorFromApp = taskGroup.colorFromApp
        checked = taskGroup.checked
        delete = taskGroup.delete
        updateTime = taskGroup.updateTime
    }

    override fun getGroupColorHex(): String? {
        return colorHex
    }

    fun getColorInt(): Int {
        return CalendarColorManager.colorHexToInt(colorHex)
    }

    override fun toShareData(): ShareGroupData {
        return super.toShareData()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(taskGroupId)
        dest.writeLong(createTime)
        dest.writeString(title)
        dest.writeString(colorHex)
        dest.writeInt(if (colorFromApp) 1 else 0)
        dest.writeInt(if (checked) 1 else 0)
        dest.writeInt(if (delete) 1 else 0)
        dest.writeLong(updateTime)
    }
}
