package com.ralrazo.aurora.drivesync.mission

import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.drivesync.error.JsonErrorUtils
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.utils.IoUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Sync mission for tasks; records are packed 200 per pack under the "taskPack" prefix and
 * serialized to "task_pack.json".
 */
abstract class MissionBuilderTask : MissionBuilder<SyncTaskBean>() {
    override fun getMissionType(): MissionType {
        return MissionType.TASK
    }

    override fun getPackCapacity(): Int {
        return 200
    }

    override fun getPackPrefix(): String {
        return "taskPack"
    }

    /**
     * Pack-level resource transfer does nothing for tasks; attachments move per record through
     * downLoadRes and upLoadRes.
     */
    override fun downLoadResInPack(localInfo: SyncTaskBean, dlDir: File) {

    }

    override fun upLoadResInPack(localInfo: SyncTaskBean, upDir: File) {
    }

    override fun createRemoteInfo(localInfo: SyncTaskBean): RemoteInfo {
        // A deleted bean still yields a remote entry, marked STATUS_DELETE, so the deletion
        // reaches the remote side.
        return RemoteInfo(localInfo.syncId, localInfo.syncUpdateTime,
            localInfo.resZipFileId, if (localInfo.delete) RemoteStatus.STATUS_DELETE else RemoteStatus.STATUS_ACTIVE)
    }

    override fun downLoadRes(localInfo: SyncTaskBean, dlDir: File) {
        val mediaList = localInfo.eventAttachments.mediaBeans
        if (mediaList.isNotEmpty()) {
            val resDir = MediaHelper.taskDir(localInfo.syncId)
            for (media in mediaList) {
                // Each file name is resolved through childFileIn, so a name such as "../x" that
                // escapes its directory skips that media instead of copying outside it.
                val fileName = media.fileName ?: continue
                val fromFile = childFileIn(dlDir, fileName) ?: continue
                val toFile = childFileIn(resDir, fileName) ?: continue
                IoUtils.copyFile(fromFile, toFile)
            }
        }
    }

    override fun upLoadRes(localInfo: SyncTaskBean, upDir: File) {
        val mediaList = localInfo.eventAttachments.mediaBeans
        if (mediaList.isNotEmpty()) {
            val resDir = MediaHelper.taskDir(localInfo.syncId)
            for (media in mediaList) {
                val fileName = media.fileName ?: continue
                val upFile = childFileIn(upDir, fileName) ?: continue
                val fromFile = childFileIn(resDir, fileName) ?: continue
                // A media file with no local copy is skipped rather than failing the whole upload.
                if (fromFile.exists()) {
                    IoUtils.copyFile(fromFile, upFile)
                }
            }
        }
    }
    
    override fun remoteJsonFileName(): String {
        return "task_pack.json"
    }

    /**
     * 返回 dir 下名为 name 的文件，若其解析后不在 dir 之内则返回 null
     */
    private fun childFileIn(dir: File, name: String): File? {
        // Both paths are canonicalized so "..", "." and symlinks are resolved before the prefix
        // check.
        val file = File(dir, name)
        val basePath = dir.canonicalPath
        // The trailing separator stops a sibling such as "/a/bc" from matching base "/a/b"; a name
        // resolving to dir itself also fails the check.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return if (file.canonicalPath.startsWith(prefix)) file else null
    }
    
    /**
     * 创建解析任务用的Gson对象
     */
    private fun createTaskGson(): Gson {
        val gsonBuilder = GsonBuilder()
        
        // 注册 AppSpecialInfo 的适配器，空值返回null
        gsonBuilder.registerTypeAdapter(
            AppSpecialInfo::class.java,
            JsonDeserializer<AppSpecialInfo?> { json, _, _ ->
                when {
                    // A JSON null for AppSpecialInfo becomes a null field instead of being passed
                    // to the parser.
                    json == null || json.isJsonNull -> null
                    else -> {
                        // The raw JSON text of the element is handed to AppSpecialInfo.parse,
                        // which does its own decoding.
                        val jsonString = json.toString()
                        AppSpecialInfo.parse(jsonString)
                    }
                }
            }
        )
        
        return gsonBuilder.create()
    }
    
    /**
     * 修复特殊格式问题，如 "attachments":"",
     */
    private fun fixJson(json: String): String {
        // Only the exact text "attachments":"", with a trailing comma is removed; a last field or
        // one with spaces around the colon is left as is.
        return json.replace("\"attachments\":\"\",", "")
    }

    override fun convertJson(list: ArrayList<SyncTaskBean>): String {
        // Writing uses a plain Gson; only reading needs the AppSpecialInfo adapter.
        val gson = Gson()
        val type = object : TypeToken<ArrayList<SyncTaskBean>>() {}.type
        return gson.toJson(list, type)
    }

    override fun convertLIList(json: String): ArrayList<SyncTaskBean> {
        val gson = createTaskGson()
        val type = object : TypeToken<ArrayList<SyncTaskBean>>() {}.type
        
        // Three attempts in order: the raw text, generic repair, then this file's fixJson followed
        // by generic repair.
        val list: ArrayList<SyncTaskBean>? = try {
            JsonErrorUtils.fromJsonSafely(gson, json, type) as ArrayList<SyncTaskBean>?
        } catch (e: Exception) {
            // 如果失败，尝试修复常见问题
            try {
                val repairedJson = JsonErrorUtils.repairJson(json)
                JsonErrorUtils.fromJsonSafely(gson, repairedJson, type) as ArrayList<SyncTaskBean>?
            } catch (e1: Exception) {
                // 特殊格式修复
                try {
                    val fixedJson = JsonErrorUtils.repairJson(fixJson(json))
                    JsonErrorUtils.fromJsonSafely(gson, fixedJson, type) as ArrayList<SyncTaskBean>?
                } catch (e2: Exception) {
                    // If every attempt fails, the first exception is rethrown so the caller sees
                    // the error from the unmodified input.
                    throw e // 如果修复失败，抛出原始异常
                }
            }
        }
        // A null parse result becomes an empty list, so callers never get null.
        return list ?: ArrayList()
    }

}
