/*
 * Writes the groups, stickers, events, tasks, memos and preference items of a Drive sync into the
 * local store, one kind per method. Each group method looks up the local groups, copies the row id
 * of the one with the same key onto the incoming group, then inserts it; afterwards the matching
 * manager reloads and a refresh of EventDataCenter is posted to the handler. Apart from preference
 * items, an empty list returns at once, so nothing is reloaded or posted.
 */
package app.drivesync.merge

import android.os.Handler
import app.prefs.SyncPrefItem
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.database.sticker.DayStickerModel
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskGroup
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.drivesync.base.SyncItem
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.model.SyncEventBean
import com.ralrazo.aurora.drivesync.model.SyncEventGroup
import com.ralrazo.aurora.drivesync.model.SyncEventIcsGroup
import com.ralrazo.aurora.drivesync.model.SyncMemoGroup
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import com.ralrazo.aurora.drivesync.model.SyncTaskGroup

/**
 * Writes what a Drive sync brought in into the local database. Rows are written through the DAOs
 * so the synced update times stay as they came (the managers' save methods would stamp the
 * current time); an existing row keeps its row id. The managers then reload their caches, and
 * the data change is announced on the handler's thread.
 */
object DriveUpdater {
    /**
     * The database instance is fetched again on each call rather than held by the object.
     */
    private fun database() = AppDatabase.getInstance()

    fun updateEventGroups(handler: Handler, groups: List<SyncItem>) {
        if (groups.isEmpty()) return
        val localGroups = EventManagerApp.getGroupList(true)
        // Each item is cast to the type the method expects; an item of another type throws
        // ClassCastException and stops the loop, leaving the rows already inserted in place.
        for (item in groups) {
            val group = EventGroup(item as SyncEventGroup)
            // find takes the first local group with the same groupSyncId; with no match the
            // incoming group keeps its own row id, and with a match it carries the existing row id
            // into the insert.
            localGroups.find { it.groupSyncId == group.groupSyncId }?.let { group.setDbId(it.getDbId()) }
            database().eventGroupDao().insertGroup(group)
        }
        EventManagerApp.preloadEvents()
        notifyChanged(handler)
    }

    fun updateMemoGroups(handler: Handler, groups: List<SyncItem>) {
        if (groups.isEmpty()) return
        val localGroups = MemoManager.getMemoGroups(true)
        for (item in groups) {
            val group = MemoGroup(item as SyncMemoGroup)
            localGroups.find { it.groupSyncId == group.groupSyncId }?.let { group.setDbId(it.getDbId()) }
            database().memoGroupDao().insertGroup(group)
        }
        MemoManager.preloadMemos()
        notifyChanged(handler)
    }

    fun updateTaskGroups(handler: Handler, groups: List<SyncItem>) {
        if (groups.isEmpty()) return
        val localGroups = TaskManagerApp.getGroupList(true)
        for (item in groups) {
            val group = TaskGroup(item as SyncTaskGroup)
            // Task groups are matched on taskGroupId rather than on a sync id.
            localGroups.find { it.taskGroupId == group.taskGroupId }?.let { group.setDbId(it.getDbId()) }
            database().getTaskGroupDao().insertTaskGroup(group)
        }
        TaskManagerApp.preloadTasks()
        notifyChanged(handler)
    }

    /**
     * A sticker is keyed by its day, so the synced one replaces the sticker stored for that day.
     */
    fun updateStickers(handler: Handler, stickers: List<SyncItem>) {
        if (stickers.isEmpty()) return
        for (item in stickers) {
            database().dayStickerDao().insert(item as DayStickerModel)
        }
        notifyChanged(handler)
    }

    fun updateEventIcsGroups(handler: Handler, groups: List<SyncItem>) {
        if (groups.isEmpty()) return
        val localGroups = EventManagerIcs.getIcsGroups(true)
        for (item in groups) {
            val group = EventIcsGroup(item as SyncEventIcsGroup)
            // ICS subscriptions are matched on downloadId; the row id the insert returns is not
            // used.
            localGroups.find { it.downloadId == group.downloadId }?.let { group.setDbId(it.getDbId()) }
            database().eventIcsGroupDao().insertAndReturnId(group)
        }
        EventManagerIcs.loadAll()
        notifyChanged(handler)
    }

    /**
     * Preference items are saved one by one with no empty check, no manager reload and no posted
     * refresh.
     */
    fun updateProfileItems(handler: Handler, items: List<SyncItem>) {
        for (item in items) {
            SyncPrefItemHelper.saveItem(item as SyncPrefItem)
        }
    }

    /**
     * The items are the downloaded events; a remote copy of a local event carries the local row
     * id (dbId), so it replaces that row.
     */
    fun updateEvents(handler: Handler, items: List<ResSyncItem>) {
        if (items.isEmpty()) return
        for (item in items) {
            val eventBean = (item as SyncEventBean).toEventBean()
            // Only a positive dbId is copied; 0 or a negative value leaves whatever id toEventBean
            // produced, while dbId 42, for example, writes the event with id 42.
            if (item.getDbId() > 0) {
                eventBean.id = item.getDbId()
            }
            database().eventBeanDao().insert(eventBean)
        }
        EventManagerApp.preloadEvents()
        notifyChanged(handler)
    }

    fun updateTasks(handler: Handler, items: List<ResSyncItem>) {
        if (items.isEmpty()) return
        for (item in items) {
            // Tasks get no id copying here, so which row a task lands in rests on what toTaskBean
            // sets.
            database().getTaskDao().insertTask((item as SyncTaskBean).toTaskBean())
        }
        TaskManagerApp.preloadTasks()
        notifyChanged(handler)
    }

    fun updateMemos(handler: Handler, items: List<ResSyncItem>) {
        if (items.isEmpty()) return
        for (item in items) {
            // Memos are inserted as the synced MemoEntity objects themselves, with no conversion.
            database().memoDao().insertEntry(item as MemoEntity)
        }
        MemoManager.preloadMemos()
        notifyChanged(handler)
    }

    private fun notifyChanged(handler: Handler) {
        // The refresh runs on the handler's thread, not the caller's; a sync that touches events,
        // tasks and memos posts three separate refreshes.
        handler.post {
            EventDataCenter.refreshEvents(0)
        }
    }
}
