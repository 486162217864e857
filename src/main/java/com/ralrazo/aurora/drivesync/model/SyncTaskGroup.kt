package com.ralrazo.aurora.drivesync.model

import android.os.Parcelable
import com.ralrazo.aurora.database.task.data.TaskGroup
import com.ralrazo.aurora.drivesync.base.SyncItem
import kotlinx.parcelize.Parcelize
import app.drivesync.merge.DriveSyncMerger

/**
 * Sync form of TaskGroup. Status is 1 when deleted and 0 otherwise.
 */
@Parcelize
class SyncTaskGroup(
    var id: String,
    var title: String,
    var colorHex: String,
    var colorFromApp: Boolean = true,
    var checked: Boolean = true,
    var status: Int,
    var cTime: Long,
    var uTime: Long
) : Parcelable, SyncItem, DriveSyncMerger.Updatable {
    constructor(taskGroup: TaskGroup) : this(
        taskGroup.taskGroupId,
        taskGroup.title,
        taskGroup.colorHex,
        taskGroup.colorFromApp,
        taskGroup.checked,
        if (taskGroup.delete) 1 else 0,
        taskGroup.createTime,
        taskGroup.updateTime
    )

    override fun getSyncId(): String = id

    override fun getSyncUpdateTime(): Long = uTime

    override fun updateData(other: Any): Any {
        return updateData(other as SyncTaskGroup)
    }

    /**
     * Copies every field except id, including cTime, and returns this.
     */
    fun updateData(other: SyncTaskGroup): SyncTaskGroup {
        title = other.title
        colorHex = other.colorHex
        colorFromApp = other.colorFromApp
        checked = other.checked
        status = other.status
        cTime = other.cTime
        uTime = other.uTime
        return this
    }
}
