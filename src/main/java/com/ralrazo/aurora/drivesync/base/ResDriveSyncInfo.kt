package com.ralrazo.aurora.drivesync.base

/**
 * Remote record linking a sync id to its resource file id and update time.
 */
interface ResDriveSyncInfo {
    val syncId: String

    val resDriveFileId: String?

    val updateTime: Long
}
