package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncJobParams
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.mission.MissionBuilderEvent
import com.ralrazo.aurora.drivesync.mission.MissionBuilderMemo
import com.ralrazo.aurora.drivesync.mission.MissionBuilderTask
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.firebase.SyncEventReporter
import app.prefs.SyncPrefItem
import app.drivesync.merge.DriveSyncMerger
import app.drivesync.merge.DriveUpdater
import syncsource.LocalDataSource

class Job3DataSync(
    jobName: JobName,
    jobParams: SyncJobParams
) : SyncJobBase(jobName, jobParams) {

    class EventMissionBuilder : MissionBuilderEvent()
    class TaskMissionBuilder : MissionBuilderTask()
    class MemoMissionBuilder : MissionBuilderMemo()

    /**
     * Settles a profile item found both locally and in the config by merging the two.
     */
    class ProfileItemMerger : DriveSyncMerger.ConflictResolver<SyncPrefItem> {
        override fun resolve(localInfo: SyncPrefItem, remoteInfo: SyncPrefItem): SyncPrefItem {
            return SyncPrefItemHelper.mergeItems(localInfo, remoteInfo)
        }
    }

    /**
     * This job does its work in execute; run adds nothing and returns null.
     */
    override suspend fun run(): Any? {
        return null
    }

    override fun execute() {
        runWithProgressInJob {
            // Both the context and its config must be set before this job runs; either being null
            // throws here.
            val context = syncContext!!
            SyncEventReporter.logDataSyncStart()
            val config = context.config!! as SyncConfig

            // Merge each local list with the one stored in the config and pass the result on
            val localEventGroups = (context.localData as LocalDataSource).eventGroups
            val eventGroupMerger = DriveSyncMerger()
            val mergedEventGroups = eventGroupMerger.merge(config.eventGroupsNew, localEventGroups, DriveSyncMerger.ItemMatcher())
            DriveUpdater.updateEventGroups(context.syncData, mergedEventGroups)
            // The config now keeps the local list, not the merged one, so the next run diffs
            // against what this device last had.
            config.eventGroupsNew = localEventGroups
            // Kept as an OR so one list that changed is not cleared by a later list that did not.
            context.dataChanged = context.dataChanged || eventGroupMerger.changed

            val localMemoGroups = (context.localData as LocalDataSource).memoGroups
            val memoGroupMerger = DriveSyncMerger()
            val mergedMemoGroups = memoGroupMerger.merge(config.memoGroupsNew, localMemoGroups, DriveSyncMerger.ItemMatcher())
            DriveUpdater.updateMemoGroups(context.syncData, mergedMemoGroups)
            config.memoGroupsNew = localMemoGroups
            context.dataChanged = context.dataChanged || memoGroupMerger.changed

            val localTaskGroups = (context.localData as LocalDataSource).taskGroups
            val taskGroupMerger = DriveSyncMerger()
            val mergedTaskGroups = taskGroupMerger.merge(config.taskGroups, localTaskGroups, DriveSyncMerger.ItemMatcher())
            DriveUpdater.updateTaskGroups(context.syncData, mergedTaskGroups)
            config.taskGroups = localTaskGroups
            context.dataChanged = context.dataChanged || taskGroupMerger.changed

            val localStickers = (context.localData as LocalDataSource).stickers
            val stickerMerger = DriveSyncMerger()
            val mergedStickers = stickerMerger.merge(config.stickers, localStickers, DriveSyncMerger.ItemMatcher())
            DriveUpdater.updateStickers(context.syncData, mergedStickers)
            config.stickers = localStickers
            context.dataChanged = context.dataChanged || stickerMerger.changed

            val localEventIcsGroups = (context.localData as LocalDataSource).eventIcsGroups
            val eventIcsGroupMerger = DriveSyncMerger()
            val mergedEventIcsGroups = eventIcsGroupMerger.merge(config.eventIcsGroups, localEventIcsGroups, DriveSyncMerger.ItemMatcher())
            DriveUpdater.updateEventIcsGroups(context.syncData, mergedEventIcsGroups)
            config.eventIcsGroups = localEventIcsGroups
            context.dataChanged = context.dataChanged || eventIcsGroupMerger.changed

            val localProfileItems = (context.localData as LocalDataSource).profileItems
            val profileItemMerger = DriveSyncMerger()
            // Profile items alone pass a conflict resolver, so a matching pair is combined by
            // SyncPrefItemHelper.mergeItems instead of one side winning.
            val mergedProfileItems = profileItemMerger.merge(config.profileItems, localProfileItems, DriveSyncMerger.ItemMatcher(), ProfileItemMerger())
            DriveUpdater.updateProfileItems(context.syncData, mergedProfileItems)
            config.profileItems = localProfileItems
            context.dataChanged = context.dataChanged || profileItemMerger.changed

            // Slot 0 holds 1 when any group, sticker or profile list differed from the config
            // copy, else 0.
            setStateCount(0, if (context.dataChanged) 1 else 0)

            // Compare the packed items; the last argument is the offset for each kind
            val eventMissionHelper = MissionHelper(EventMissionBuilder(), context.syncEnv)
            eventMissionHelper.compareData(config.eventPacksNew, (context.localData as LocalDataSource).eventPacks, 0)
            var missionChangeCount = eventMissionHelper.missionNeedChangeCount
            val taskMissionHelper = MissionHelper(TaskMissionBuilder(), context.syncEnv)
            // Offsets 0, 10000 and 50000 keep event, task and memo results apart; events get 10000
            // slots and tasks 40000 before the next kind starts.
            taskMissionHelper.compareData(config.taskPacks, (context.localData as LocalDataSource).taskPacks, 10000)
            missionChangeCount += taskMissionHelper.missionNeedChangeCount
            val memoMissionHelper = MissionHelper(MemoMissionBuilder(), context.syncEnv)
            memoMissionHelper.compareData(config.memoPacks, (context.localData as LocalDataSource).memoPacks, 50000)
            missionChangeCount += memoMissionHelper.missionNeedChangeCount

            // Helpers are stored by StateType ordinal (1, 2, 3) so later jobs can find them;
            // reordering that enum moves these keys.
            context.stateMap.put(StateType.MISSION_EVENT.ordinal, eventMissionHelper)
            context.stateMap.put(StateType.MISSION_TASK.ordinal, taskMissionHelper)
            context.stateMap.put(StateType.MISSION_MEMO.ordinal, memoMissionHelper)
            // Slot 1 holds the pack changes summed over events, tasks and memos.
            setStateCount(1, missionChangeCount)

            SyncEventReporter.logDataSyncCompared()
            // Counts of zero or less, with no list change, are reported as no change.
            if (!context.dataChanged && missionChangeCount <= 0) {
                SyncEventReporter.logDataSyncNoChange()
            } else {
                SyncEventReporter.logDataSyncChanged(missionChangeCount > 0)
            }
        }
    }
}
