package com.ralrazo.aurora.drivesync.mission

import com.ralrazo.aurora.drivesync.base.MissionState
import com.ralrazo.aurora.drivesync.base.PackDriveInfo
import com.ralrazo.aurora.drivesync.base.RemoteMissionHandler
import com.ralrazo.aurora.drivesync.base.ResSyncItem

/**
 * Base of the event, task and memo builders: a new pack is a RemotePack named by its pack id, and
 * each mission starts on one pack.
 */
abstract class MissionBuilder<T : ResSyncItem> : RemoteMissionHandler<T> {

    override fun createRemotePack(prefix: String): PackDriveInfo {
        return RemotePack(prefix)
    }

    override fun createMission(remotePack: PackDriveInfo): MissionState {
        return MissionState(remotePack)
    }
}
