package com.ralrazo.aurora

import androidx.room.Room
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.EventInstanceCache
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.memo.MemoManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

/**
 * The app's database, in memory, for one test: open() in @Before, close() in @After
 * (AppDatabase.instance outlives Robolectric's per-test application).
 */
object TestDatabase {
    fun open() {
        // A device has shared storage; Robolectric starts without any (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard")
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        // The data centres and the memo list outlive the application too: they forget the events,
        // tasks and memos of earlier tests, which this empty database does not hold.
        EventDataCenter.deleteEvents(EventDataCenter.getEvents(includeDone = true, filterHidden = false, includeDeleted = true))
        // A refresh an earlier test left running can put back the instances of an event just dropped.
        EventInstanceCache.run {
            clearOtherCache(); clearLocalCache(); clearGoogleCache(); clearYahooCache()
            clearOutlookCache(); clearICloudCache(); clearCaldavCache(); clearContactCache()
        }
        listOf(1001, 1002).forEach { TaskDataCenter.removeTasksByType(it) }
        MemoManager.preloadMemos()
    }

    fun close() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }
}
