package com.ralrazo.aurora.drivesync.mission

import com.ralrazo.aurora.drivesync.error.JsonErrorUtils
import com.ralrazo.aurora.drivesync.model.SyncEventBean
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.utils.IoUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Sync mission for events; records are packed 200 per pack under the "eventPack" prefix and
 * serialized to "event_pack.json". Attachments move per record through downLoadRes and upLoadRes.
 */
abstract class MissionBuilderEvent : MissionBuilder<SyncEventBean>() {
    override fun getMissionType(): MissionType {
        return MissionType.EVENT
    }

    override fun getPackCapacity(): Int {
        return 200
    }

    override fun getPackPrefix(): String {
        return "eventPack"
    }

    override fun remoteJsonFileName(): String {
        return "event_pack.json"
    }

    /**
     * One file per media entry with a name, the count the upload check compares against.
     */
    override fun uploadResCount(localInfo: SyncEventBean): Int {
        return localInfo.getEventAttachments().mediaBeans.count { it.fileName != null }
    }

    override fun downLoadResInPack(resInfo: SyncEventBean, zipFile: File) {
    }

    override fun upLoadResInPack(localInfo: SyncEventBean, zipFile: File) {
    }

    override fun createRemoteInfo(localInfo: SyncEventBean): RemoteInfo {
        return RemoteInfo(localInfo.syncId, localInfo.syncUpdateTime,
            localInfo.resZipFileId, if (localInfo.isDeleted()) RemoteStatus.STATUS_DELETE else RemoteStatus.STATUS_ACTIVE)
    }

    override fun downLoadRes(resInfo: SyncEventBean, resFile: File) {
        val mediaList = resInfo.getEventAttachments().mediaBeans
        if (mediaList.isNotEmpty()) {
            val resDir = MediaHelper.eventDir(resInfo.syncId)
            for (media in mediaList) {
                val fileName = media.fileName ?: continue
                val fromFile = File(resFile, fileName)
                if (fromFile.exists()) {
                    IoUtils.copyFile(fromFile, File(resDir, fileName))
                }
            }
        }
    }

    override fun upLoadRes(localInfo: SyncEventBean, resFile: File) {
        val mediaList = localInfo.getEventAttachments().mediaBeans
        if (mediaList.isNotEmpty()) {
            val resDir = MediaHelper.eventDir(localInfo.syncId)
            for (media in mediaList) {
                val fileName = media.fileName ?: continue
                val fromFile = File(resDir, fileName)
                // A media file with no local copy is skipped rather than failing the whole upload.
                if (fromFile.exists()) {
                    IoUtils.copyFile(fromFile, File(resFile, fileName))
                }
            }
        }
    }

    override fun convertJson(localInfos: ArrayList<SyncEventBean>): String {
        val type = object : TypeToken<ArrayList<SyncEventBean>>() {}.type
        return Gson().toJson(localInfos, type)
    }

    override fun convertLIList(json: String): ArrayList<SyncEventBean> {
        val gson = Gson()
        val type = object : TypeToken<ArrayList<SyncEventBean>>() {}.type
        // The raw text first, then the generically repaired text; the first error is rethrown.
        val list: ArrayList<SyncEventBean>? = try {
            JsonErrorUtils.fromJsonSafely(gson, json, type) as ArrayList<SyncEventBean>?
        } catch (e: Exception) {
            try {
                JsonErrorUtils.fromJsonSafely(gson, JsonErrorUtils.repairJson(json), type) as ArrayList<SyncEventBean>?
            } catch (e1: Exception) {
                throw e
            }
        }
        return list ?: ArrayList()
    }
}
