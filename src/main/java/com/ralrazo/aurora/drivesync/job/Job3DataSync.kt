package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.base.SyncItem
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.mission.MissionBuilderEvent
import com.ralrazo.aurora.drivesync.mission.MissionBuilderMemo
import com.ralrazo.aurora.drivesync.mission.MissionBuilderTask
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.drivesync.model.SyncEventGroup
import com.ralrazo.aurora.drivesync.model.SyncEventIcsGroup
import com.ralrazo.aurora.drivesync.model.SyncMemoGroup
import com.ralrazo.aurora.drivesync.model.SyncTaskGroup
import com.ralrazo.aurora.database.sticker.DayStickerModel
import com.ralrazo.aurora.drivesync.model.SyncEventBean
import com.ralrazo.aurora.firebase.Analytics
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import app.prefs.SyncPrefItem
import app.drivesync.merge.DriveSyncMerger
import app.drivesync.merge.DriveUpdater
import com.google.api.services.drive.model.File
import kotlinx.coroutines.runBlocking
import syncsource.LocalDataSource

class Job3DataSync(
    jobName: JobName,
    jobParams: SyncConfig2
) : SyncJobBase(jobName, jobParams) {

    class EventMissionBuilder : MissionBuilderEvent()
    class TaskMissionBuilder : MissionBuilderTask()
    class MemoMissionBuilder : MissionBuilderMemo()

    /**
     * Settles a profile item found both locally and in the config by merging the two.
     */
    class ProfileItemMerger : DriveSyncMerger.ConflictResolver {
        override fun resolve(local: Any?, remote: Any): Any? {
            return SyncPrefItemHelper.mergeItems(local as SyncPrefItem, remote as SyncPrefItem)
        }
    }

    /**
     * This job does its work in execute and yields no result value.
     */
    override suspend fun getSyncResult(): SyncResult<*>? {
        return null
    }

    override fun execute() {
        // Each tick waits timeout divided by retry count, as in the other jobs.
        val tick = jobParams.timeoutMillis / jobParams.retryCount
        runBlocking { runWithProgressInJob(tick, 0f, {
            // Both the share data and its config must be set before this job runs; either being
            // null throws here.
            val context = getShareData()!!
            Analytics.reportCompareListCreateStart()
            val config = context.attachment!! as SyncConfig
            val localData = context.owner as LocalDataSource

            // Merge each local list with the one stored in the config and pass the result on
            val localEventGroups = ArrayList<SyncItem>(localData.eventGroups)
            val eventGroupMerger = DriveSyncMerger()
            val mergedEventGroups = eventGroupMerger.sync(config.eventGroupsNew, localEventGroups, DriveSyncMerger.ItemUpdateResolver())
            DriveUpdater.updateEventGroups(context.mainHandler, mergedEventGroups)
            // The config now keeps the local list, not the merged one, so the next run diffs
            // against what this device last had; sync adds the remote-only items to that list.
            config.eventGroupsNew = localEventGroups.filterIsInstance<SyncEventGroup>()
            // Kept as an OR so one list that changed is not cleared by a later list that did not.
            context.isPaused = context.isPaused || eventGroupMerger.changed

            val localMemoGroups = ArrayList<SyncItem>(localData.memoGroups)
            val memoGroupMerger = DriveSyncMerger()
            val mergedMemoGroups = memoGroupMerger.sync(config.memoGroupsNew, localMemoGroups, DriveSyncMerger.ItemUpdateResolver())
            DriveUpdater.updateMemoGroups(context.mainHandler, mergedMemoGroups)
            config.memoGroupsNew = localMemoGroups.filterIsInstance<SyncMemoGroup>()
            context.isPaused = context.isPaused || memoGroupMerger.changed

            val localTaskGroups = ArrayList<SyncItem>(localData.taskGroups)
            val taskGroupMerger = DriveSyncMerger()
            val mergedTaskGroups = taskGroupMerger.sync(config.taskGroups, localTaskGroups, DriveSyncMerger.ItemUpdateResolver())
            DriveUpdater.updateTaskGroups(context.mainHandler, mergedTaskGroups)
            config.taskGroups = localTaskGroups.filterIsInstance<SyncTaskGroup>()
            context.isPaused = context.isPaused || taskGroupMerger.changed

            val localStickers = ArrayList<SyncItem>(localData.stickers)
            val stickerMerger = DriveSyncMerger()
            val mergedStickers = stickerMerger.sync(config.stickers, localStickers, DriveSyncMerger.ItemUpdateResolver())
            DriveUpdater.updateStickers(context.mainHandler, mergedStickers)
            config.stickers = localStickers.filterIsInstance<DayStickerModel>()
            context.isPaused = context.isPaused || stickerMerger.changed

            val localEventIcsGroups = ArrayList<SyncItem>(localData.eventIcsGroups)
            val eventIcsGroupMerger = DriveSyncMerger()
            val mergedEventIcsGroups = eventIcsGroupMerger.sync(config.eventIcsGroups, localEventIcsGroups, DriveSyncMerger.ItemUpdateResolver())
            DriveUpdater.updateEventIcsGroups(context.mainHandler, mergedEventIcsGroups)
            config.eventIcsGroups = localEventIcsGroups.filterIsInstance<SyncEventIcsGroup>()
            context.isPaused = context.isPaused || eventIcsGroupMerger.changed

            val localProfileItems = ArrayList<SyncItem>(localData.profileItems)
            val profileItemMerger = DriveSyncMerger()
            // Profile items alone pass a conflict resolver, so a matching pair is combined by
            // SyncPrefItemHelper.mergeItems instead of one side winning.
            val mergedProfileItems = profileItemMerger.sync(config.profileItems, localProfileItems, DriveSyncMerger.ItemUpdateResolver(), ProfileItemMerger())
            DriveUpdater.updateProfileItems(context.mainHandler, mergedProfileItems)
            config.profileItems = localProfileItems.filterIsInstance<SyncPrefItem>()
            context.isPaused = context.isPaused || profileItemMerger.changed

            // Slot 0 holds 1 when any group, sticker or profile list differed from the config
            // copy, else 0.
            recordFailCount(0, if (context.isPaused) 1 else 0)

            // Compare the packed items; the last argument is the offset for each kind
            val eventMissionHelper = MissionHelper<SyncEventBean, File>(EventMissionBuilder(), context.driveService)
            eventMissionHelper.compareData(config.eventPacksNew, localData.eventPacks, 0)
            var missionChangeCount = eventMissionHelper.missionNeedChangeCount
            val taskMissionHelper = MissionHelper<SyncTaskBean, File>(TaskMissionBuilder(), context.driveService)
            // Offsets 0, 10000 and 50000 keep event, task and memo results apart; events get 10000
            // slots and tasks 40000 before the next kind starts.
            taskMissionHelper.compareData(config.taskPacks, localData.taskPacks, 10000)
            missionChangeCount += taskMissionHelper.missionNeedChangeCount
            val memoMissionHelper = MissionHelper<MemoEntity, File>(MemoMissionBuilder(), context.driveService)
            memoMissionHelper.compareData(config.memoPacks, localData.memoPacks, 50000)
            missionChangeCount += memoMissionHelper.missionNeedChangeCount

            // Helpers are stored by StateType ordinal (1, 2, 3) so later jobs can find them;
            // reordering that enum moves these keys.
            context.stashMap.put(StateType.MISSION_EVENT.ordinal, eventMissionHelper)
            context.stashMap.put(StateType.MISSION_TASK.ordinal, taskMissionHelper)
            context.stashMap.put(StateType.MISSION_MEMO.ordinal, memoMissionHelper)
            // Slot 1 holds the pack changes summed over events, tasks and memos.
            recordFailCount(1, missionChangeCount)

            Analytics.reportCompareListCreateOk()
            // Counts of zero or less, with no list change, are reported as no change.
            if (!context.isPaused && missionChangeCount <= 0) {
                Analytics.reportCompareListNoChange()
            } else {
                Analytics.reportCompareListNeedChange(missionChangeCount > 0)
            }
        }) }
        notifyJobDone()
    }
}
