package com.ralrazo.aurora.drivesync.base

import com.ralrazo.aurora.drivesync.mission.MissionType
import java.io.File

interface RemoteMissionHandler {
    fun getMissionType(): MissionType
    fun getPackCapacity(): Int
    fun getPackPrefix(): String
    /**
     * Defaults to -1 when a handler does not report a count.
     */
    fun uploadResCount(localInfo: ResSyncItem): Int = -1
    fun remoteJsonFileName(): String
    /**
     * May return null; the element type is decided by each handler.
     */
    fun convertLIList(json: String?): ArrayList<*>?
    fun convertJson(localInfos: ArrayList<*>?): String?
    fun createRemotePack(prefix: String): PackDriveInfo
    fun createMission(remotePack: PackDriveInfo): MissionState
    fun createRemoteInfo(localInfo: ResSyncItem): ResDriveSyncInfo
    fun downLoadRes(resInfo: ResSyncItem, resFile: File)
    fun downLoadResInPack(resInfo: ResSyncItem, zipFile: File)
    fun upLoadRes(localInfo: ResSyncItem, resFile: File)
    fun upLoadResInPack(localInfo: ResSyncItem, zipFile: File)
}
