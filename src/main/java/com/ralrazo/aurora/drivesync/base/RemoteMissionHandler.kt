package com.ralrazo.aurora.drivesync.base

import com.ralrazo.aurora.drivesync.mission.MissionType
import java.io.File

/**
 * T is the local record type a handler packs; MissionHelperBase works with it as ResSyncItem.
 */
interface RemoteMissionHandler<T : ResSyncItem> {
    fun getMissionType(): MissionType
    fun getPackCapacity(): Int
    fun getPackPrefix(): String
    /**
     * Defaults to -1 when a handler does not report a count.
     */
    fun uploadResCount(localInfo: T): Int = -1
    fun remoteJsonFileName(): String
    fun convertLIList(json: String): ArrayList<T>
    fun convertJson(localInfos: ArrayList<T>): String
    fun createRemotePack(prefix: String): PackDriveInfo
    fun createMission(remotePack: PackDriveInfo): MissionState
    fun createRemoteInfo(localInfo: T): ResDriveSyncInfo
    fun downLoadRes(resInfo: T, resFile: File)
    fun downLoadResInPack(resInfo: T, zipFile: File)
    fun upLoadRes(localInfo: T, resFile: File)
    fun upLoadResInPack(localInfo: T, zipFile: File)
}
