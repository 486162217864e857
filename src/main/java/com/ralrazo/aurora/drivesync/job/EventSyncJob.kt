package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.base.MissionState
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.mission.RemotePack
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.drivesync.mission.MissionType
import com.ralrazo.aurora.drivesync.model.SyncEventBean
import com.ralrazo.aurora.firebase.Analytics
import com.google.api.services.drive.model.File
import app.drivesync.merge.DriveUpdater
import syncsource.LocalDataSource

/**
 * Runs the event missions prepared earlier in the flow and stored under MISSION_EVENT, then writes
 * the new event packs into the shared config and hands the results to DriveUpdater.
 */
class EventSyncJob(jobName: JobName, jobParams: SyncConfig2) : SyncJobBase(jobName, jobParams) {
    private var syncMissions: List<MissionState> = ArrayList()

    override suspend fun getSyncResult(): SyncResult<*>? {
        return buildResult(syncMissions)
    }

    override fun execute() {
        val data = getShareData()!!
        val config = data.attachment as SyncConfig
        // The helper must already be in stashMap under this ordinal; if it is absent the cast
        // throws instead of skipping the job.
        val missionHelper = data.stashMap[StateType.MISSION_EVENT.ordinal] as MissionHelper<SyncEventBean, File>
        this.syncMissions = missionHelper.syncMissionList
        val eventTotalCount = missionHelper.missionNeedChangeCount
        var progress = 0f
        if (eventTotalCount > 0) {
            Analytics.reportMissionStart(MissionType.EVENT)
            setMissionTotal(eventTotalCount)
            progress = runBlocks(data.coroutineDispatcher, missionHelper.generalCodeBlocks(getJobTag(), data.syncErrorParser, data.forceUpload, (data.owner as LocalDataSource).eventCallback()))
            // This runs after runBlocks has finished, so the config takes in the file metas the
            // missions just produced.
            config.eventPacksNew = missionHelper.updateConfig(data.fileMetasNewInFlow, data.fileMetasReplaceInFlow).map { it as RemotePack }
            val closeResults = missionHelper.updateList
            DriveUpdater.updateEvents(data.mainHandler, closeResults)

            val failCount = missionHelper.missionFailCount
            Analytics.reportMissionFinish(MissionType.EVENT, eventTotalCount, failCount)
            recordFailCount(2, failCount)
        }
        val eventSuccessCount = missionHelper.missionSuccessCount
        updateResult(progress, eventTotalCount, eventSuccessCount)
        // Once set, the flag stays true: a later job with zero successes cannot clear it.
        data.isPaused = data.isPaused || eventSuccessCount > 0
    }
}
