package syncsource

import app.prefs.SyncPrefItem
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.database.sticker.DayStickerModel
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.model.SyncEventBean
import com.ralrazo.aurora.drivesync.model.SyncEventGroup
import com.ralrazo.aurora.drivesync.model.SyncEventIcsGroup
import com.ralrazo.aurora.drivesync.model.SyncMemoGroup
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import com.ralrazo.aurora.drivesync.model.SyncTaskGroup

/**
 * The device's side of one Drive sync, handed to the jobs as the share data's owner. Each list is
 * read from the database on first use, deleted rows included, so deletions reach the Drive copy.
 * The event, task and memo lists are the records the missions pack; their callbacks map each
 * record's sync id to it.
 */
class LocalDataSource {
    val eventGroups: List<SyncEventGroup> by lazy { EventManagerApp.getGroupList(true).map { SyncEventGroup(it) } }

    val memoGroups: List<SyncMemoGroup> by lazy { MemoManager.getMemoGroups(true).map { SyncMemoGroup(it) } }

    val taskGroups: List<SyncTaskGroup> by lazy { TaskManagerApp.getGroupList(true).map { SyncTaskGroup(it) } }

    val stickers: List<DayStickerModel> by lazy { AppDatabase.getInstance().dayStickerDao().getAll() }

    val eventIcsGroups: List<SyncEventIcsGroup> by lazy { EventManagerIcs.getIcsGroups(true).map { SyncEventIcsGroup(it) } }

    val profileItems: List<SyncPrefItem> by lazy { SyncPrefItemHelper.getAllItems() }

    val eventPacks: List<ResSyncItem> by lazy { EventManagerApp.getAllEvents(true).map { SyncEventBean(it) } }

    val taskPacks: List<ResSyncItem> by lazy { AppDatabase.getInstance().getTaskDao().getAllTasks().map { SyncTaskBean(it) } }

    val memoPacks: List<ResSyncItem> by lazy { MemoManager.getMemoList(true) }

    fun eventCallback(): HashMap<String, ResSyncItem> = bySyncId(eventPacks)

    fun taskCallback(): HashMap<String, ResSyncItem> = bySyncId(taskPacks)

    fun memoCallback(): HashMap<String, ResSyncItem> = bySyncId(memoPacks)

    private fun bySyncId(items: List<ResSyncItem>): HashMap<String, ResSyncItem> {
        val map = HashMap<String, ResSyncItem>(items.size)
        for (item in items) {
            map[item.syncId] = item
        }
        return map
    }
}
