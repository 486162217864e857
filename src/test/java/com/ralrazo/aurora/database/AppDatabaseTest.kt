package com.ralrazo.aurora.database

import android.database.sqlite.SQLiteDatabase
import app.dateorder.DateItemOrder
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.waitForCachePool
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's database file as AppDatabase.getInstance opens it: an older file is brought to the
 * current version by the app's migrations and then passes AppDatabase_Impl's schema check.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    // AppDatabase.instance outlives Robolectric's per-test application: open this test's own file,
    // once the app's start-up loads (MainApplication.warmUpManagers, on the cache pool) are done
    // with the database, so that none of them holds a connection to the file it rewrites.
    @Before
    fun startUpLoadsDone() {
        assertNotNull(waitForCachePool())
        closeDatabase()
    }

    @After
    fun closeDatabase() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    @Test
    fun aVersion48FileIsMigratedAndKeepsItsEvents() {
        val first = AppDatabase.getInstance()
        first.eventBeanDao().insert(
            EventBean("", 1L, 0, EventDateTime(0L, "UTC"), EventDateTime(3_600_000L, "UTC")).apply {
                title = "Kept"
            }
        )
        first.close()
        AppDatabase.instance = null

        // Turn the file back into version 48: no DateItemOrder table, EventBean without attendees.
        val path = RuntimeEnvironment.getApplication().getDatabasePath("AppDatabase.db").path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { old ->
            old.execSQL("DROP TABLE `DateItemOrder`")
            old.execSQL("ALTER TABLE `EventBean` DROP COLUMN `attendees`")
            old.version = 48
        }

        val migrated = AppDatabase.getInstance()
        assertEquals(listOf("Kept"), migrated.eventBeanDao().getAllEvents().map { it.title })
        migrated.openHelper.readableDatabase.query("SELECT `attendees` FROM `EventBean`").use {
            it.moveToFirst()
            assertEquals("{\"emails\":[]}", it.getString(0))
        }
        assertNull(migrated.dateItemOrderDao().get(20260310))
        migrated.dateItemOrderDao().insert(DateItemOrder(20260310, 0, 1L, "[]", 1L))
        assertEquals("[]", migrated.dateItemOrderDao().get(20260310).itemKeysJson)
    }
}
