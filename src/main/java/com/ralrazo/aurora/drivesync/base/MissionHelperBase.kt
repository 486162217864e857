package com.ralrazo.aurora.drivesync.base

import app.drivesync.merge.DriveSyncMerger
import caldav.FileUtils
import com.lorberio.libsync.FileSpec
import com.lorberio.libsync.GoogleDriveClient
import com.lorberio.libsync.ThrowableHandler
import com.ralrazo.aurora.drivesync.error.JsonErrorUtils
import com.ralrazo.aurora.drivesync.error.MissionException
import com.ralrazo.aurora.drivesync.job.JobName
import com.ralrazo.aurora.drivesync.mission.MissionType
import com.ralrazo.aurora.firebase.Analytics
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.ZipUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import intent.AppLogger
import intent.StringUtils
import kotlinx.coroutines.delay
import codeblock.CodeBlock
import java.io.EOFException
import java.io.File
import java.util.zip.ZipFile

abstract class MissionHelperBase(val missionBuilderI: RemoteMissionHandler<ResSyncItem>,
                                 val driveService: GoogleDriveClient) {

    var syncMissionList : List<MissionState> = ArrayList()

    /**
     * Counts only missions marked 4 (failed).
     */
    fun getMissionFailCount() : Int {
        var failed = 0
        for (mission in syncMissionList) {
            if (mission.total == 4) {
                failed++
            }
        }
        return failed
    }

    /**
     * Counts every state other than 3 (success) and 5 (unchanged), so pending and running missions
     * count too.
     */
    fun getMissionFailCount(syncMissionList: List<MissionState>) : Int {
        var failed = 0
        for (task in syncMissionList) {
            if (task.total != 3 && task.total != 5) {
                failed++
            }
        }
        return failed
    }

    /**
     * Counts every mission that is not 5 (unchanged), the same missions generalCodeBlocks builds
     * blocks for.
     */
    val missionNeedChangeCount: Int
        get() {
        var total = 0
        for (mission in syncMissionList) {
            if (mission.total != 5) {
                total++
            }
        }
        return total
    }

    val missionSuccessCount: Int
        get() {
        var success = 0
        for (mission in syncMissionList) {
            if (mission.total == 3) {
                success++
            }
        }
        return success
    }

    fun getMissionType() : MissionType {
        return missionBuilderI.getMissionType()
    }

    fun reportEventAttachUpCheck(
        flow: String, outcome: String, reason: String,
        expectedFiles: Int = -1, actualFiles: Int = -1, zipEntries: Int = -1,
        zipPackBytes: Long = -1L, hasFid: Boolean = false
    ) {
        // Only EVENT missions report. A value of -1 means the figure was not measured.
        if (getMissionType() == MissionType.EVENT) {
            Analytics.reportAttachUpCheck(
                flow, outcome, reason, expectedFiles, actualFiles,
                zipEntries, zipPackBytes, hasFid
            )
        }
    }

    fun getUpdateList() : List<ResSyncItem> {
        return collectUpdates(syncMissionList)
    }

    fun buildSyncMissions(remotePackList: List<PackDriveInfo>?,
                                   recordEntryList: List<ResSyncItem>
    ): List<MissionState> {
        val usedItems = DriveSyncMerger.buildIdMap(recordEntryList)

        // With no remote packs, local items are split into packs of packCapacity, indexed from 1.
        // Example: capacity 100 and 250 items give packs 1, 2 and 3 holding 100, 100 and 50.
        if (remotePackList.isNullOrEmpty()) {
            // no remote pack, create local pack
            var idxAll = 1
            var tmpLocalList = ArrayList<ResSyncItem>()
            val packMissions = ArrayList<MissionState>()
            for (item in recordEntryList) {
                if (tmpLocalList.size >= missionBuilderI.getPackCapacity()) {
                    val missionState = createPackMission(tmpLocalList, idxAll)
                    packMissions.add(missionState)
                    tmpLocalList = ArrayList()
                    idxAll++
                }
                tmpLocalList.add(item)
            }
            if (tmpLocalList.size > 0) {
                val missionState = createPackMission(tmpLocalList, idxAll)
                packMissions.add(missionState)
            }
            return packMissions
        }

        // ============ Compare diff ============
        val syncList = ArrayList<MissionState>()
        val allRemoteItems = ArrayList<ResDriveSyncInfo>()
        var remoteLastIdDigit = -1
        var remoteLastTask: MissionState? = null
        var remoteLastPack: PackDriveInfo? = null
        for (remotePackItem in remotePackList) {

            allRemoteItems.addAll(remotePackItem.infoList)
            val needDbIds = ArrayList<Pair2<ResDriveSyncInfo, ResSyncItem?>>()
            var uploadNeeded = false

            // check if need update remote file
            for (remoteItem in remotePackItem.infoList) {
                val localItem = usedItems[remoteItem.syncId] as ResSyncItem?

                // A remote-only item is paired with null, and mergeTaskList downloads it.
                if (localItem == null) {
                    // item only exists on remote
                    uploadNeeded = true
                    val twin = Pair2<ResDriveSyncInfo, ResSyncItem?>(remoteItem, localItem)
                    needDbIds.add(twin)
                } else if (remoteItem.updateTime != localItem.syncUpdateTime) {
                    // both exist, but update time is different
                    if (localItem.syncUpdateTime < remoteItem.updateTime) {
                        uploadNeeded = true
                    } else {
                        uploadNeeded = false
                    }
                    val twin = Pair2<ResDriveSyncInfo, ResSyncItem?>(remoteItem, localItem)
                    needDbIds.add(twin)
                }
            }

            var remoteTask : MissionState
            if (needDbIds.size > 0) {
                remoteTask = missionBuilderI.createMission(remotePackItem)
                remoteTask.finished = uploadNeeded
                remoteTask.items = needDbIds
                syncList.add(remoteTask)
            } else {
                // nothing changed, mission is marked as unchanged
                remoteTask = missionBuilderI.createMission(remotePackItem)
                remoteTask.finished = false
                remoteTask.total = 5
                syncList.add(remoteTask)
            }

            val remoteIdDigit = parsePackIndex(remotePackItem)

            // The pack with the highest numeric suffix becomes the target for local-only items.
            // Example: "P_1700_3" and "P_1800_7" give index 7, so the next new pack gets index 8.
            if (remoteLastPack == null ||
                remoteLastIdDigit < remoteIdDigit) {

                remoteLastIdDigit = remoteIdDigit
                remoteLastPack = remotePackItem
                remoteLastTask = remoteTask
            }
        }

        // ============ local data not included in remote pack ============
        val localItemsNotInRemote = if (allRemoteItems.size > 0) {
            recordEntryList.filter { item ->
                allRemoteItems.none { remoteItem ->
                    StringUtils.equalsNullable(item.syncId, remoteItem.syncId)
                }
            }
        } else {
            recordEntryList
        }

        // ============ add extra local data to old pack or new pack ============
        var packItemCount = if (remoteLastPack == null) 0 else remoteLastPack.infoList.size
        var localNotInRemotePack = ArrayList<ResSyncItem>()
        for (resEntry in localItemsNotInRemote) {
            // packItemCount starts at the last remote pack's size, so the first batch tops up that
            // pack and later batches become new packs. Example: capacity 100, last pack holds 95,
            // 12 local-only items: 5 are appended to the last pack, and the other 7 go to a new
            // pack with index last+1.
            if (packItemCount >= missionBuilderI.getPackCapacity()
                && localNotInRemotePack.size > 0) {

                if (remoteLastPack == null) {
                    remoteLastIdDigit++
                    val newTask = createPackMission(localNotInRemotePack, remoteLastIdDigit)
                    newTask.pendingItems = localNotInRemotePack
                    syncList.add(newTask)
                } else {
                    // fill the last remote pack
                    remoteLastTask!!.apply {
                        pendingItems = localNotInRemotePack
                        // Resetting total from 5 (unchanged) to 0 makes generalCodeBlocks build a
                        // block for this pack, so the appended pending items are uploaded.
                        total = 0
                    }
                }

                // start a new pack
                localNotInRemotePack = ArrayList()
                packItemCount = 0
                // Clearing this means every later batch creates a new pack instead of appending to
                // the remote one again.
                remoteLastPack = null
            }
            localNotInRemotePack.add(resEntry)
            packItemCount++
        }

        if (localNotInRemotePack.size > 0) {
            if (remoteLastPack == null) {
                remoteLastIdDigit++
                val newTask = createPackMission(localNotInRemotePack, remoteLastIdDigit)
                newTask.pendingItems = localNotInRemotePack
                syncList.add(newTask)
            } else {
                remoteLastTask!!.apply {
                    pendingItems = localNotInRemotePack
                    total = 0
                }
            }
        }

        return syncList
    }

    fun toRemoteInfoList(localInfoList: List<ResSyncItem>) : List<ResDriveSyncInfo> {
        val result = ArrayList<ResDriveSyncInfo>()
        for (itemDriveInfo in localInfoList) {
            result.add(missionBuilderI.createRemoteInfo(itemDriveInfo))
        }
        return result
    }

    fun countFiles(dir: File): Int {
        var count = 0
        // Returns 0 when dir is not a readable directory. Only regular files are counted,
        // recursively.
        val children = dir.listFiles() ?: return count
        for (child in children) {
            if (child.isDirectory) {
                count += countFiles(child)
            } else {
                count++
            }
        }
        return count
    }

    fun countZipEntries(zipFile: File): Int {
        // Directory entries are excluded. Any failure to open the zip gives -1.
        return try {
            ZipFile(zipFile).use { zip ->
                zip.entries().iterator().asSequence().count { !it.isDirectory }
            }
        } catch (e: Exception) {
            -1
        }
    }

    fun compareData(
        remotePackList: List<PackDriveInfo>?,
        recordEntryList: List<ResSyncItem>, step: Int) {
        var count = 0
        syncMissionList = buildSyncMissions(remotePackList, recordEntryList)

        for (task in syncMissionList) {
            // progress is step plus the mission's position. Example: step 10 gives 10, 11, 12, and
            // it feeds the temp file names.
            task.progress = count + step
            count++
        }
    }

    fun createPackMission(items: List<ResSyncItem>, lastIdDigit: Int): MissionState {
        val packId = buildPackId(System.currentTimeMillis(), lastIdDigit)
        val remotePack = missionBuilderI.createRemotePack(packId)

        // add new pack, create pack
        val missionState = missionBuilderI.createMission(remotePack)
        missionState.pendingItems = items
        return missionState
    }

    fun buildPackId(timestamp: Long, lastIdDigit: Int): String {
        // The format is prefix_timestamp_index. parsePackIndex reads the part after the last
        // underscore.
        return "${missionBuilderI.getPackPrefix()}_${timestamp}_${lastIdDigit}"
    }

    suspend fun downloadPack(missionState: MissionState) : HashMap<String, ResSyncItem> {
        val remotePack = missionState.remotePack

        val downloadItemMap = HashMap<String, ResSyncItem>()

        val packDriveId = remotePack.driveFileId
        // A blank drive id means the pack has never been uploaded, so there is nothing to
        // download.
        if (packDriveId.isNullOrBlank()) {
            return downloadItemMap
        }

        val downloadRoot = FileUtils.getMissionDownloadDir(getMissionType())
        // progress is appended so missions on the same pack id in one run use separate working
        // directories.
        val packFileId = "${remotePack.packId}${missionState.progress}"
        var tempZipFile = File(downloadRoot, "temp_$packFileId")
        val downloadDir = File(downloadRoot, packFileId)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        try {
            driveService.downloadFile(packDriveId, tempZipFile)
        } catch (e: Throwable) {
            // A 404 is treated as a missing pack and returns an empty map rather than failing the
            // mission.
            if (e is GoogleJsonResponseException && (e.message?.contains("404 Not Found", ignoreCase = true) == true)) {
                return downloadItemMap
            }
            throw e
        }
        tempZipFile = File(downloadRoot, "temp_$packFileId")

        try {
            delay(10)
            ZipUtils.unzipFile(tempZipFile, downloadDir)
        } catch (e: Throwable) {
            // A truncated zip is also treated as an empty pack. Other unzip errors keep the zip as
            // errorFile so attachErrorLogFile can attach it.
            if (e is EOFException && (e.message?.contains("Unexpected end of ZLIB input stream") == true)) {
                return downloadItemMap
            }
            throw MissionException(
                MissionException.MissionCode.MISSION_UNZIP_PACK,
                "${getMissionType().name}Pack",
                e
            ).apply { errorFile = tempZipFile }
        }

        // read remote data json
        val infoFile = File(downloadDir, missionBuilderI.remoteJsonFileName())
        val errorJson = IoUtils.readFileText(infoFile, false)
        // A blank JSON file gives an empty map with no error. Only a parsed but empty list raises
        // MISSION_JSON_PARSE_EMPTY.
        if (!errorJson.isNullOrBlank()) {
            try {
                val updateList = missionBuilderI.convertLIList(errorJson)
                if (updateList.size <= 0) {
                    throw MissionException(
                        MissionException.MissionCode.MISSION_JSON_PARSE_EMPTY,
                        "${getMissionType().name}Pack: ${JsonErrorUtils.truncateSegment(errorJson, 800)}"
                    ).apply { errorFile = infoFile }
                }
                val driveIdMap = remotePack.infoList.associate { it.syncId to it.resDriveFileId }
                updateList.forEach { item ->
                    item.resZipFileId = driveIdMap[item.syncId]
                    missionBuilderI.downLoadResInPack(item, downloadDir)
                    downloadItemMap[item.syncId] = item
                }
            } catch (e: Throwable) {
                // MissionExceptions such as PARSE_EMPTY are rethrown unchanged. Any other parse
                // failure is wrapped as MISSION_JSON_PARSE_ERROR, which executeSyncMission skips
                // as a bad pack.
                val ex: Throwable = if (e is MissionException) {
                    e
                } else {
                    AppLogger.error("SyncHelper", "downloadPack parse error, using extractJsonSegmentFromError", e)
                    val errorContext = JsonErrorUtils.buildErrorContext(errorJson, e, 800)
                    AppLogger.debug("SyncHelper", "downloadPack errorJson head=${errorContext.take(200)}")
                    val context = "downloadPack: ${errorContext}"
                    MissionException(MissionException.MissionCode.MISSION_JSON_PARSE_ERROR, context, e).apply {
                        errorFile = infoFile
                    }
                }
                throw ex
            }
        }
        return downloadItemMap
    }

    suspend fun executeSyncMission(missionState: MissionState,
                                   localDataMap: HashMap<String, ResSyncItem>) {

        var remoteDataMap = try {
            Analytics.reportDownSingleStart(getMissionType())
            val downloadedMap = downloadPack(missionState)
            replaceRemoteData(missionState, downloadedMap, localDataMap)
            downloadedMap
        } catch (e: Exception) {
            Analytics.reportDownSingleFail(getMissionType(), DataReportUtils.buildErrorInfo("missionDl", e))
            // Only MISSION_JSON_PARSE_ERROR skips the pack. MISSION_JSON_PARSE_EMPTY and every
            // other exception propagate, and the mission is marked 4 by its code block.
            if (!isJsonParseError(e)) {
                throw e
            }
            // skip bad pack
            reportBadPack(missionState, e)
            // A skipped pack is set to 5 before the code block checks for 2, so it is neither
            // counted as success nor uploaded.
            missionState.total = 5
            return
        }

        // ============ Merge data  ============
        val errors = ArrayList<ResDriveSyncInfo>()
        val logs = ArrayList<ResSyncItem>()
        val updateList = mergeTaskList(missionState, remoteDataMap, errors, logs)

        // ============ Keep same data ============
        val keepSyncKeys = ArrayList<String>()
        for (item in errors) {
            keepSyncKeys.add(item.syncId)
        }
        // Remote items that were not changed are carried into the rebuilt pack so the upload does
        // not drop them. Items in errors were deleted locally and are left out.
        for (item in remoteDataMap.values) {
            if (!keepSyncKeys.contains(item.syncId) && !updateList.containsKey(item.syncId)) {
                updateList[item.syncId] = item
            }
        }

        // ============ Task items save ============

        missionState.resultItems = ArrayList(updateList.values)

        // ============ upload pack ============

        uploadPack(missionState)

        missionState.logs = logs
        missionState.errors = errors
    }

    fun isJsonParseError(e: Throwable): Boolean {
        val missionEx = e as? MissionException ?: return false
        return missionEx.missionCode == MissionException.MissionCode.MISSION_JSON_PARSE_ERROR
    }

    suspend fun mergeTaskList(missionState: MissionState,
                                      remoteDataMap: HashMap<String, ResSyncItem>?,
                                      errors: ArrayList<ResDriveSyncInfo>,
                                      logs: ArrayList<ResSyncItem>) : HashMap<String, ResSyncItem> {

        val remoteDataPack = missionState.remotePack

        val updateList = HashMap<String, ResSyncItem>()
        missionState.items?.forEach { twin ->
            val remotePackInfo = twin.first
            val localItemInfo = twin.second

            // local not contain
            if (localItemInfo == null) {
                if (remoteDataMap != null) {
                    //download item
                    val remoteItem = remoteDataMap[remotePackInfo.syncId]
                    if (remoteItem != null) {
                        remoteItem.resZipFileId = remotePackInfo.resDriveFileId
                        updateList[remotePackInfo.syncId] = remoteItem
                        logs.add(remoteItem)

                        downloadResZip(missionState, remoteDataPack.packId,
                            remotePackInfo.resDriveFileId, remoteItem)
                    }
                }
            } else {
                // local is deleted
                if (localItemInfo.isDeleted) {
                    // if remote not contain this item
                    if (remoteDataMap == null ||
                        remoteDataMap[remotePackInfo.syncId] == null) {
                        //Just ignore
                    } else {
                        errors.add(remotePackInfo)
                    }

                    return@forEach
                }

                when {
                    // both local and remote exist, and remote is newer
                    remotePackInfo.updateTime > localItemInfo.syncUpdateTime -> {
                        if (remoteDataMap != null) {
                            //download item
                            val itemDriveId = remotePackInfo.syncId
                            val remoteItem: ResSyncItem? = remoteDataMap[itemDriveId]
                            if (remoteItem != null) {
                                updateList[itemDriveId] = remoteItem

                                // The remote copy takes the local dbId so it is saved over the
                                // existing local row.
                                remoteItem.dbId = localItemInfo.dbId
                                logs.add(remoteItem)
                                localItemInfo.resZipFileId = remotePackInfo.resDriveFileId

                                downloadResZip(missionState, remoteDataPack.packId,
                                    remotePackInfo.resDriveFileId, remoteItem)

                                updateList[itemDriveId] = remoteItem
                            }
                        }
                    }
                    // both local and remote exist, and local is newer
                    remotePackInfo.updateTime < localItemInfo.syncUpdateTime -> {
                        // upload item,
                        // add local to remote json
                        // upload local data
                        // replace remote data
                        localItemInfo.resZipFileId = remotePackInfo.resDriveFileId
                        updateList[localItemInfo.syncId] = localItemInfo

                        uploadResZip(missionState, remoteDataPack.packId, localItemInfo)
                    }
                    else -> {
                        // both local and remote exist, and update time is same
                        // do nothing
                    }
                }
            }
        }

        // Pending items always overwrite by syncId and are uploaded, whatever the comparison above
        // decided.
        missionState.pendingItems?.forEach {
            updateList[it.syncId] = it
            uploadResZip(missionState, remoteDataPack.packId,  it)
        }
        return updateList
    }

    fun parsePackIndex(packModel: PackDriveInfo?): Int {
        val packId = packModel!!.packId
        val lastIndex = packId.lastIndexOf("_")
        val digitStr = packId.substring(lastIndex + 1)
        // A suffix that is not a number counts as index 0.
        return StringUtils.parseIntOr(digitStr, 0)
    }


    fun attachErrorLogFile(debuggable: Boolean, e: Throwable?) {
        e.apply {
            if (!debuggable && this is MissionException) {
                // Log files are attached only when not in debug mode. A null e fails the type
                // check and does nothing.
                when (missionCode) {
                    MissionException.MissionCode.MISSION_UNZIP_PACK -> {
                        errorFile?.let { missionError ->
                            setZipLogFile(missionError)
                        }
                    }
                    MissionException.MissionCode.MISSION_JSON_PARSE_ERROR -> {
                        errorFile?.let { missionError ->
                            setJsonLogFile(missionError)
                        }
                    }
                    MissionException.MissionCode.MISSION_JSON_PARSE_EMPTY -> {
                        errorFile?.let { missionError ->
                            setJsonLogFile(missionError)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    fun reportBadPack(missionState: MissionState, e: Throwable) {
        val pack = missionState.remotePack
        Analytics.reportBadPackSkipped(
            missionType = getMissionType(),
            packId = pack.packId,
            driveFileId = pack.driveFileId,
            reason = "json_parse_error"
        )
        val syntheticException = RuntimeException(
            "Skip bad sync pack: type=${getMissionType().name}, packId=${pack.packId}, driveFileId=${pack.driveFileId}",
            e
        )
        DataReportUtils.reportException(syntheticException)
    }

    suspend fun uploadPack(missionState: MissionState) {
        try {
            Analytics.reportUpSingleStart(getMissionType())

            val resultItems = missionState.resultItems
            val remoteDataPack = missionState.remotePack
            val uploadRoot = FileUtils.getMissionUploadDir(getMissionType())
            val packFileId = "${remoteDataPack.packId}${missionState.progress}"
            val packTempDir = File(uploadRoot, "temp_$packFileId")
            if (!packTempDir.exists()) {
                packTempDir.mkdirs()
            }

            // With no result items nothing is zipped or uploaded, and statusText stays unchanged.
            if (resultItems != null && resultItems.size > 0) {
                for (item in resultItems) {
                    missionBuilderI.upLoadResInPack(item, packTempDir)
                }

                val packFile = File(uploadRoot, "$packFileId.zip")

                try {
                    val jsonStr = missionBuilderI.convertJson(resultItems)
                    IoUtils.writeFileText(jsonStr, File(packTempDir, missionBuilderI.remoteJsonFileName()))
                    if (!packFile.exists()) {
                        packFile.createNewFile()
                    }
                } catch (e: Exception) {
                    throw MissionException(
                        MissionException.MissionCode.MISSION_ZIP_PREPARE,
                        "${getMissionType().name}PreparePack", e
                    )
                }

                delay(50)

                val packZipped = try {
                    ZipUtils.zipFolderSafely(packTempDir, packFile)
                } catch (e: Exception) {
                    throw MissionException(
                        MissionException.MissionCode.MISSION_ZIP_PACK,
                        "${getMissionType().name}Pack", e
                    )
                }
                if (!packZipped) {
                    throw MissionException(
                        MissionException.MissionCode.MISSION_ZIP_PACK,
                        "${getMissionType().name}Pack"
                    )
                }

                delay(50)
                val fileSpec = FileSpec(packFile, "application/zip", remoteDataPack.packId)
                val idx = driveService.uploadFile(fileSpec)
                // updateConfig reads statusText as the id of the pack file uploaded by this
                // mission.
                missionState.statusText = driveService.fileIdOf(idx)
            }
        } catch (e: Exception) {
            Analytics.reportUpSingleFail(getMissionType(), DataReportUtils.buildErrorInfo("attachUp", e))
            throw e
        }
    }

    suspend fun uploadResZip(missionState: MissionState,
                         packId: String,
                         uploadItem: ResSyncItem) {

        if (!uploadItem.hasBigRes) {
            // An empty string, unlike null, tells updateConfig that the item now has no attachment
            // zip. updateConfig then clears resZipFileId and lists any old id for success.
            uploadItem.newResZipFileId = ""
            return
        }

        try {
            Analytics.reportAttachUpStart(getMissionType())
            val uploadRoot = FileUtils.getMissionUploadDir(getMissionType())
            val packFileId = "${packId}${missionState.progress}"

            val itemResDir = File(uploadRoot, "res_$packFileId")
            val itemResTempDir = File(itemResDir, "temp_res_${uploadItem.syncId}")

            var size = 0L

            if (!itemResTempDir.exists()) {
                itemResTempDir.mkdirs()
            }

            missionBuilderI.upLoadRes(uploadItem, itemResTempDir)

            val expectedFileCount = missionBuilderI.uploadResCount(uploadItem)
            val actualFileCount = countFiles(itemResTempDir)
            // A negative expected count means the count is unknown, so no comparison is made. The
            // checks only report to analytics and never stop the upload.
            if (expectedFileCount >= 0 && actualFileCount < expectedFileCount) {
                reportEventAttachUpCheck(
                    "copy", "fail", "copy_mismatch", expectedFileCount, actualFileCount
                )
            } else {
                reportEventAttachUpCheck(
                    "copy", "ok", "none", expectedFileCount, actualFileCount
                )
            }

            val packFile = File(itemResDir, "${uploadItem.syncId}.zip")
            if (!packFile.exists()) {
                packFile.createNewFile()
            }

            // zip res folder
            delay(50)
            val zipped = try {
                ZipUtils.zipFolderSafely(itemResTempDir, packFile)
            } catch (e: Exception) {
                throw MissionException(
                    MissionException.MissionCode.MISSION_ZIP_RES,
                    "${getMissionType().name}_res", e
                )
            }
            val actualFileCountAfterZip = countFiles(itemResTempDir)
            val actualZipEntryCount = countZipEntries(packFile)
            size = packFile.length()
            // countZipEntries returns -1 for an unreadable zip. Only 0 counts as "zip_empty".
            val zipOk = zipped && actualZipEntryCount != 0 &&
                (expectedFileCount < 0 || actualZipEntryCount >= expectedFileCount)
            val zipFailReason = when {
                !zipped -> "zip_false"
                actualZipEntryCount == 0 -> "zip_empty"
                expectedFileCount >= 0 && actualZipEntryCount < expectedFileCount -> "zip_mismatch"
                else -> "none"
            }
            reportEventAttachUpCheck(
                "zip", if (zipOk) "ok" else "fail", zipFailReason,
                expectedFileCount, actualFileCountAfterZip, actualZipEntryCount, size
            )

            // upload zip
            delay(50)
            val fileSpec = FileSpec(packFile, "application/zip", "${uploadItem.syncId}.zip")
            val idx = driveService.uploadFile(fileSpec)
            uploadItem.newResZipFileId = driveService.fileIdOf(idx)
            val resDriveFileId = uploadItem.newResZipFileId
            // Every uploaded attachment id is recorded so updateConfig can list it for the fail
            // case.
            missionState.addKey(resDriveFileId)
            val hasFid = !resDriveFileId.isNullOrBlank()
            val finalReason = if (hasFid) "none" else "resfid_empty"
            reportEventAttachUpCheck(
                "drive", if (hasFid) "ok" else "fail", finalReason,
                expectedFileCount, actualFileCountAfterZip, actualZipEntryCount, size, hasFid
            )
        } catch (e: Exception) {
            Analytics.reportAttachUpFail(getMissionType(), DataReportUtils.buildErrorInfo("attachUp", e))
            reportEventAttachUpCheck("final", "fail", "exception")
            throw e
        }
    }

    suspend fun downloadResZip(
        missionState: MissionState,
        packId: String,
        itemResFileId: String?,
        downloadItem: ResSyncItem
    ) {
        // An empty id means the item has no attachment zip to fetch.
        if (StringUtils.isEmpty(itemResFileId)) {
            return
        }

        try {
            Analytics.reportAttachDownStart(getMissionType())
            val downloadRoot = FileUtils.getMissionDownloadDir(getMissionType())
            val packFileId = "${packId}${missionState.progress}"

            val itemResDir = File(downloadRoot, "res_$packFileId")
            val itemDownloadDir = File(itemResDir, downloadItem.syncId)
            if (!itemDownloadDir.exists()) {
                itemDownloadDir.mkdirs()
            }
            val tempZipFile = File(itemResDir, "temp_res_${downloadItem.syncId}")

            driveService.downloadFile(itemResFileId!!, tempZipFile)

            try {
                ZipUtils.unzipFile(tempZipFile, itemDownloadDir)
            } catch (e: Exception) {
                throw MissionException(
                    MissionException.MissionCode.MISSION_UNZIP_RES,
                    "${getMissionType().name}_res", e
                )
            }

            missionBuilderI.downLoadRes(downloadItem, itemDownloadDir)
        } catch (e: Exception) {
            Analytics.reportAttachDownFail(getMissionType(), DataReportUtils.buildErrorInfo("attachDl", e))
            throw e
        }
    }

    fun replaceRemoteData(
        mission: MissionState,
        map: HashMap<String, ResSyncItem>,
        localMap: HashMap<String, ResSyncItem>) {
        // An empty map means the pack file was absent, missing on the drive, truncated or had a
        // blank JSON. Local versions of its listed items are then queued as pending so the pack is
        // rebuilt from local data. Items absent locally are dropped.
        if (map.isEmpty()) {
            val pendingList = mission.pendingItems?.let {
                // The list is copied so the existing pendingItems list is not changed in place.
                ArrayList(it)
            } ?: ArrayList()
            mission.remotePack.infoList.forEach { driveItem ->
                val localItem = localMap[driveItem.syncId]
                // local data exist
                if (localItem != null) {
                    // use local data
                    pendingList.add(localItem)
                }
            }
            mission.pendingItems = pendingList
        }
    }

    // Collect all update from sync tasks;
    fun collectUpdates(missionList: List<MissionState>) : ArrayList<ResSyncItem> {
        val updateMap = HashMap<String, ResSyncItem>()
        for (mission in missionList) {
            // Only logs of successful missions are collected. An item logged by several missions
            // is returned once.
            if (mission.total == 3) {
                val logs = mission.logs

                if (logs != null && logs.size > 0) {
                    for (infoItem in logs) {
                        val itemDbId = infoItem.syncId

                        val dbItem = updateMap[itemDbId]
                        if (dbItem != null) {
                            if (dbItem.syncUpdateTime > infoItem.syncUpdateTime) {
                                updateMap[itemDbId] = dbItem
                            }
                        } else {
                            updateMap[itemDbId] = infoItem
                        }
                    }
                }

            }
        }

        return ArrayList<ResSyncItem>(updateMap.values)
    }

    fun updateConfig(
        driveIdListForFail: MutableList<String>,
        driveIdListForSuccess: MutableList<String>
    ): List<PackDriveInfo> {
        val successMissionList = ArrayList<PackDriveInfo>()
        for (mission in syncMissionList) {
            val remotePack = mission.remotePack
            val missionStateFileId = mission.statusText // Pack file id uploaded by this mission.

            // The newly uploaded pack goes to the fail list.
            if (!missionStateFileId.isNullOrBlank()) {
                driveIdListForFail.add(missionStateFileId)
            }

            // Only successful missions change pack metadata or attachment ids. Every other state
            // keeps the pack as it was.
            if (mission.total == 3) {
                val resultItems = mission.resultItems
                val errors = mission.errors

                resultItems?.forEach { item ->
                    if (item.newResZipFileId != null) {
                        // A new res zip id was set for this item.
                        if (item.newResZipFileId != item.resZipFileId) {
                            val oldResZipFileId = item.resZipFileId
                            // The old res zip goes to the success list.
                            if (!oldResZipFileId.isNullOrBlank()) {
                                driveIdListForSuccess.add(oldResZipFileId)
                            }
                        }
                        item.resZipFileId = item.newResZipFileId
                    }
                }

                // Items deleted locally still have res zip files on the drive.
                errors?.forEach { errorItem ->
                    val resId = errorItem.resDriveFileId
                    if (!resId.isNullOrBlank()) {
                        driveIdListForSuccess.add(resId)
                    }
                }

                // Only packs with result items are updated.
                if (!resultItems.isNullOrEmpty()) {
                    val remoteDriveFileId = remotePack.driveFileId
                    val isOriginalCloudPack = !remoteDriveFileId.isNullOrBlank()

                    if (isOriginalCloudPack) {
                        if (!missionStateFileId.isNullOrBlank()) {
                            // Point the pack at the new file; the old pack file goes to the success list.
                            remotePack.driveFileId = missionStateFileId
                            remotePack.infoList = toRemoteInfoList(resultItems)
                            driveIdListForSuccess.add(remoteDriveFileId)
                        }
                        // else: no new pack file id; the old driveFileId and infoList stay.
                        successMissionList.add(remotePack)
                    } else {
                        // Pack without a drive file yet.
                        remotePack.driveFileId = missionStateFileId
                        remotePack.infoList = toRemoteInfoList(resultItems)
                        successMissionList.add(remotePack)
                    }
                }
            } else {
                // Other states keep the pack as it is.
                successMissionList.add(remotePack)
            }

            // Res zip ids uploaded by this mission go to the fail list.
            mission.keys.forEach { key ->
                if (key.isNotBlank()) {
                    driveIdListForFail.add(key)
                }
            }
        }
        return successMissionList
    }

    fun generalCodeBlocks(
        jobName: JobName,
        syncErrorParser: ThrowableHandler,
        isDebugMode: Boolean,
        localMap: HashMap<String, ResSyncItem>): List<CodeBlock> {
        val codeBlockList = ArrayList<CodeBlock>()

        for (mission in syncMissionList) {
            // Unchanged packs (5) get no block and are never downloaded or rewritten.
            if (mission.total != 5) {
                val block = object : CodeBlock() {

                    override suspend fun execute(index: Int) {
                        try {
                            Analytics.reportSingleStart(getMissionType())

                            // 2 marks a mission as running. The states used here are 0 (pending
                            // items added), 2 running, 3 success, 4 failed and 5 unchanged or
                            // skipped.
                            mission.total = 2
                            executeSyncMission(mission, localMap)

                            // Only a mission still at 2 is promoted to 3, so a bad pack that
                            // executeSyncMission moved to 5 keeps that state.
                            if (mission.total == 2) {
                                mission.total = 3
                            }

                        } catch (e: Exception) {
                            // The exception is rethrown after the mission is marked 4, so the
                            // caller of execute still sees it.
                            mission.total = 4
                            FirebaseCrashlytics.getInstance().recordException(e)

                            throw e
                        }
                    }

                    override fun onError(e: Throwable?) {
                        mission.error = e

                        attachErrorLogFile(isDebugMode, e)

                        if (e != null) {
                            val errorMsg = syncErrorParser.handleThrowable(jobName.name, e, null).toString()

                            Analytics.reportSingleStartFail(getMissionType(), errorMsg)

                        }
                    }

                    override fun onStart() {
                        Analytics.reportSingleStart(getMissionType())
                    }
                }

                codeBlockList.add(block)

            }

        }

        return codeBlockList
    }

}
