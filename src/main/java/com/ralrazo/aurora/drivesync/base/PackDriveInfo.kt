package com.ralrazo.aurora.drivesync.base

/**
 * A remote pack, identified by pack id, with its file id and its list of entries.
 */
interface PackDriveInfo {
    val packId: String

    var driveFileId: String?

    var infoList: List<ResDriveSyncInfo>
}
