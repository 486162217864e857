package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.drivesync.base.MissionState
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.mission.RemotePack
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.drivesync.mission.MissionType
import com.ralrazo.aurora.firebase.Analytics
import com.google.api.services.drive.model.File
import app.drivesync.merge.DriveUpdater
import syncsource.LocalDataSource

/**
 * Runs the memo missions stored under MISSION_MEMO, then stores the resulting memo packs in the
 * shared config and passes the results to DriveUpdater.
 */
class MemoSyncJob(jobName: JobName, jobParams: SyncConfig2) : SyncJobBase(jobName, jobParams) {
    private var syncMissions: List<MissionState> = ArrayList()

    override suspend fun getSyncResult(): SyncResult<*>? {
        return buildResult(syncMissions)
    }

    override fun execute() {
        val data = getShareData()!!
        val config = data.attachment as SyncConfig
        // This job fails with a cast exception if no helper was stashed under MISSION_MEMO.
        val missionHelper = data.stashMap[StateType.MISSION_MEMO.ordinal] as MissionHelper<MemoEntity, File>
        this.syncMissions = missionHelper.syncMissionList
        val errorHandler = data.syncErrorParser
        val memoTotalCount = missionHelper.missionNeedChangeCount
        var progress = 0f
        if (memoTotalCount > 0) {
            Analytics.reportMissionStart(MissionType.MEMO)
            setMissionTotal(memoTotalCount)
            progress = runBlocks(data.coroutineDispatcher, missionHelper.generalCodeBlocks(getJobTag(), errorHandler, data.forceUpload, (data.owner as LocalDataSource).memoCallback()))
            // This must run after runBlocks, because the packs are built from the file metas the
            // missions filled in.
            config.memoPacks = missionHelper.updateConfig(data.fileMetasNewInFlow, data.fileMetasReplaceInFlow).map { it as RemotePack }
            val closeResults = missionHelper.updateList
            DriveUpdater.updateMemos(data.mainHandler, closeResults)

            val failCount = missionHelper.missionFailCount
            Analytics.reportMissionFinish(MissionType.MEMO, memoTotalCount, missionHelper.missionFailCount)
            recordFailCount(4, failCount)
        }
        val memoSuccessCount = missionHelper.missionSuccessCount
        updateResult(progress, memoTotalCount, memoSuccessCount)
        // The flag is sticky across jobs: it becomes true on any memo success and is not reset
        // here.
        data.isPaused = data.isPaused || memoSuccessCount > 0
    }
}
