package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.base.MissionState
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.mission.RemotePack
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.drivesync.mission.MissionType
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import com.ralrazo.aurora.firebase.Analytics
import com.google.api.services.drive.model.File
import app.drivesync.merge.DriveUpdater
import syncsource.LocalDataSource

/**
 * Runs the task missions stored under MISSION_TASK, then stores the resulting task packs in the
 * shared config and passes the results to DriveUpdater.
 */
class TaskSyncJob(jobName: JobName, jobParams: SyncConfig2) : SyncJobBase(jobName, jobParams) {
    private var syncMissions: List<MissionState> = ArrayList()
    override suspend fun getSyncResult(): SyncResult<*>? {
        return buildResult(syncMissions)
    }

    override fun execute() {
        val data = getShareData()!!
        val config = data.attachment as SyncConfig
        // This job fails with a cast exception if no helper was stashed under MISSION_TASK.
        val missionHelper = data.stashMap[StateType.MISSION_TASK.ordinal] as MissionHelper<SyncTaskBean, File>
        this.syncMissions = missionHelper.syncMissionList
        val errorHandler = data.syncErrorParser
        val taskTotalCount = missionHelper.missionNeedChangeCount
        var progress = 0f
        // When nothing needs changing, no analytics, blocks or config update run, and the result
        // below is reported with progress 0.
        if (taskTotalCount > 0) {
            Analytics.reportMissionStart(MissionType.TASK)
            setMissionTotal(taskTotalCount)
            progress = runBlocks(data.coroutineDispatcher, missionHelper.generalCodeBlocks(getJobTag(), errorHandler, data.forceUpload, (data.owner as LocalDataSource).taskCallback()))
            config.taskPacks = missionHelper.updateConfig(data.fileMetasNewInFlow, data.fileMetasReplaceInFlow).map { it as RemotePack }
            val closeResults = missionHelper.updateList
            DriveUpdater.updateTasks(data.mainHandler, closeResults)
            val failCount = missionHelper.missionFailCount
            Analytics.reportMissionFinish(MissionType.TASK, taskTotalCount, missionHelper.missionFailCount)
            recordFailCount(3, failCount)
        }
        val taskSuccessCount = missionHelper.missionSuccessCount
        updateResult(progress, taskTotalCount, taskSuccessCount)
        // Any task success sets the shared flag, and a flag that is already set is never cleared
        // here.
        data.isPaused = data.isPaused || taskSuccessCount > 0
    }
}
