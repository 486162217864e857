package com.ralrazo.aurora.drivesync.mission

import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import diary.DiaryBody
import com.ralrazo.aurora.drivesync.error.JsonErrorUtils
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.utils.IoUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Sync mission for memos; records are packed 200 per pack under the "memoPack" prefix and
 * serialized to "memo_pack.json". A memo has no separate resource zip (hasBigRes is false): its
 * media travel inside the pack, in a folder named by the memo's sync id.
 */
abstract class MissionBuilderMemo : MissionBuilder<MemoEntity>() {
    override fun getMissionType(): MissionType {
        return MissionType.MEMO
    }

    override fun getPackCapacity(): Int {
        return 200
    }

    override fun getPackPrefix(): String {
        return "memoPack"
    }

    override fun remoteJsonFileName(): String {
        return "memo_pack.json"
    }

    override fun downLoadResInPack(resInfo: MemoEntity, zipFile: File) {
        val packDir = File(zipFile, resInfo.syncId)
        if (packDir.exists()) {
            IoUtils.copyDir(packDir, MediaHelper.memoDir(resInfo))
        }
    }

    override fun upLoadResInPack(localInfo: MemoEntity, zipFile: File) {
        val mediaDir = MediaHelper.memoDir(localInfo)
        // An empty media folder adds nothing to the pack.
        if (!mediaDir.list().isNullOrEmpty()) {
            IoUtils.copyDir(mediaDir, File(zipFile, localInfo.syncId))
        }
    }

    override fun createRemoteInfo(localInfo: MemoEntity): RemoteInfo {
        return RemoteInfo(localInfo.syncId, localInfo.syncUpdateTime,
            localInfo.resZipFileId, if (localInfo.isDeleted()) RemoteStatus.STATUS_DELETE else RemoteStatus.STATUS_ACTIVE)
    }

    override fun downLoadRes(resInfo: MemoEntity, resFile: File) {
    }

    override fun upLoadRes(localInfo: MemoEntity, resFile: File) {
    }

    override fun convertJson(localInfos: ArrayList<MemoEntity>): String {
        val type = object : TypeToken<ArrayList<MemoEntity>>() {}.type
        return createMemoGson().toJson(localInfos, type)
    }

    /**
     * A memo's body blocks are written with their own fields, and read back by their "type" tag:
     * "image" and "audio" blocks, any other tag as text.
     */
    private fun createMemoGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(DiaryBody::class.java, JsonSerializer<DiaryBody> { body, _, context ->
                context.serialize(body, body.javaClass)
            })
            .registerTypeAdapter(DiaryBody::class.java, JsonDeserializer<DiaryBody> { json, _, context ->
                val bodyClass = when (json.asJsonObject.get("type")?.asString) {
                    "image" -> DiaryBodyImage::class.java
                    "audio" -> DiaryBodyAudio::class.java
                    else -> DiaryBodyText::class.java
                }
                context.deserialize(json, bodyClass)
            })
            .create()
    }

    override fun convertLIList(json: String): ArrayList<MemoEntity> {
        val gson = createMemoGson()
        val type = object : TypeToken<ArrayList<MemoEntity>>() {}.type
        // The raw text first, then the generically repaired text; the first error is rethrown.
        val list: ArrayList<MemoEntity>? = try {
            JsonErrorUtils.fromJsonSafely(gson, json, type) as ArrayList<MemoEntity>?
        } catch (e: Exception) {
            try {
                JsonErrorUtils.fromJsonSafely(gson, JsonErrorUtils.repairJson(json), type) as ArrayList<MemoEntity>?
            } catch (e1: Exception) {
                throw e
            }
        }
        return list ?: ArrayList()
    }
}
