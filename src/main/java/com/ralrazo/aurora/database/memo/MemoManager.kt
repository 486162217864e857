package com.ralrazo.aurora.database.memo

import app.reminder.EventMessage
import com.ralrazo.aurora.database.AppDatabase
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The memos and memo groups, kept in memory after preloadMemos and written through to the
 * database.
 */
object MemoManager {
    private val memos = CopyOnWriteArrayList<MemoEntity>()
    private val groups = CopyOnWriteArrayList<MemoGroup>()

    @Volatile
    private var loaded = false

    private fun database() = AppDatabase.getInstance()

    @JvmStatic
    @Synchronized
    fun preloadMemos() {
        memos.clear()
        memos.addAll(database().memoDao().getAllMemos())
        groups.clear()
        groups.addAll(database().memoGroupDao().getAllGroups())
        loaded = true
        // The memos are in: the views that count them (the Mine tab's onSettingsChanged) recount.
        EventBus.getDefault().post(EventMessage(10004))
    }

    private fun ensureLoaded() {
        if (!loaded) preloadMemos()
    }

    /** The memos, newest change first; includeDeleted keeps the ones marked deleted. */
    @JvmStatic
    fun getMemoList(includeDeleted: Boolean): List<MemoEntity> {
        ensureLoaded()
        return memos.filter { includeDeleted || !it.isDelete }.sortedByDescending { it.updateTime }
    }

    @JvmStatic
    fun getMemoGroups(includeDeleted: Boolean): List<MemoGroup> {
        ensureLoaded()
        return groups.filter { includeDeleted || !it.delete }
    }

    /** Stores a changed memo; its row id is kept in the memo. */
    @JvmStatic
    fun updateMemo(memo: MemoEntity) {
        ensureLoaded()
        memo.updateTime = System.currentTimeMillis()
        memo.dbId = database().memoDao().insertEntry(memo)
        val index = memos.indexOfFirst { it.memoSyncId == memo.memoSyncId }
        if (index >= 0) memos[index] = memo else memos.add(memo)
    }

    @JvmStatic
    fun saveMemoGroup(group: MemoGroup) {
        ensureLoaded()
        group.updateTime = System.currentTimeMillis()
        group.setDbId(database().memoGroupDao().insertGroup(group))
        val index = groups.indexOfFirst { it.groupSyncId == group.groupSyncId }
        if (index >= 0) groups[index] = group else groups.add(group)
    }
}
