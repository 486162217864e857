package com.ralrazo.aurora

import androidx.room.Room
import com.ralrazo.aurora.database.AppDatabase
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
    }

    fun close() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }
}
