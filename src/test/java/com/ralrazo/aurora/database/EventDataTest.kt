/*
 * Runs the event stack against a Room database that TestDatabase opens before each test and closes
 * after it. The default zone is UTC. Events go in through EventManagerApp.saveEvent or the DAOs.
 * They are read back through EventDataCenter.getCalendarMap, keyed by day codes such as 20260310,
 * through EventInstanceCache's expansion of one event, and through RepeatEngine's next-occurrence
 * query. One test applies the last migration to a separate in-memory database at version 49.
 */
package com.ralrazo.aurora.database

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.ralrazo.aurora.TestDatabase
import org.robolectric.RuntimeEnvironment
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventRepeat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

/**
 * The event data model end to end: the Room database, the app's event manager and the data
 * centre the calendar views read their days from.
 */
@RunWith(RobolectricTestRunner::class)
class EventDataTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        // With UTC as the default, millis() and the events' UTC EventDateTime agree, so an event
        // at 9:00 stays on its own day code.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        context = RuntimeEnvironment.getApplication()
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    /**
     * The month is 1-based here and shifted to Calendar's 0-based month. clear() drops the current
     * time, so each value is an exact hour.
     */
    private fun millis(year: Int, month: Int, day: Int, hour: Int = 0): Long =
        Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day, hour, 0)
        }.timeInMillis

    private fun event(title: String, start: Long, end: Long): EventBean =
        EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(end, "UTC")).apply {
            this.title = title
        }

    /**
     * Returns the titles of the day's schemes, or an empty list when the map has no entry for that
     * code. addTask = false leaves tasks out of the map.
     */
    private fun titlesOn(dayCode: Int): List<String> =
        EventDataCenter.getCalendarMap(dayCode, dayCode, addTask = false)[dayCode]
            ?.schemes?.map { (it.eventData as EventBean).title } ?: emptyList()

    @Test
    fun databaseOpensWithItsSchemaAndTheLastMigrationAddsAttendees() {
        // Opening runs createAllTables and the schema validation of AppDatabase_Impl.
        AppDatabase.instance!!.openHelper.writableDatabase

        // A version 49 EventBean table gets the attendees column with an empty list.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(49) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE `EventBean` (`id` INTEGER, `title` TEXT NOT NULL, PRIMARY KEY(`id`))")
                        db.execSQL("INSERT INTO `EventBean` (`title`) VALUES ('old')")
                    }

                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        // Version 49 in the callback makes onCreate build the old table with one row. onUpgrade
        // does nothing, so MIGRATION_49_50 is applied only by the explicit call below.
        val db = helper.writableDatabase
        AppDatabase.MIGRATION_49_50.migrate(db)
        // The row that existed before the migration must read back an empty emails list as its
        // attendees.
        db.query("SELECT `attendees` FROM `EventBean`").use {
            assertTrue(it.moveToFirst())
            assertEquals("{\"emails\":[]}", it.getString(0))
        }
        helper.close()
    }

    @Test
    fun eventSavedThroughTheManagerIsOnItsDay() {
        EventManagerApp.saveEvent(event("Dentist", millis(2026, 3, 10, 9), millis(2026, 3, 10, 10)))

        assertTrue("Dentist" in titlesOn(20260310))
        assertTrue("Dentist" !in titlesOn(20260311))
        // The row is in the database, read back by a fresh load.
        assertTrue(AppDatabase.instance!!.eventBeanDao().getAllEvents().any { it.title == "Dentist" })
    }

    @Test
    fun deletedEventGroupsAreNoLongerStored() {
        val dao = AppDatabase.instance!!.eventGroupDao()
        // The id returned by insertGroup is stored, so deleteGroups receives the row with its
        // stored id.
        val work = EventGroup("work", 1L, "Work", "#3366ff", true).apply { id = dao.insertGroup(this) }
        dao.insertGroup(EventGroup("home", 1L, "Home", "#ff6633", true))

        dao.deleteGroups(listOf(work))

        // Only the group passed to deleteGroups is gone. The second group, inserted without
        // keeping its id, remains.
        assertEquals(listOf("home"), dao.getAllGroups().map { it.groupSyncId })
    }

    @Test
    fun repeatingEventLandsOnItsRepeatDays() {
        val gym = event("Gym", millis(2026, 3, 2, 18), millis(2026, 3, 2, 19)).apply {
            repeat = EventRepeat().apply {
                repeatType = EventRepeat.TYPE_DAILY
                intervalCount = 3
            }
        }
        EventManagerApp.saveEvent(gym)

        val days = EventDataCenter.getCalendarMap(20260301, 20260312, addTask = false)
            .filterValues { day -> day.schemes.any { (it.eventData as EventBean).title == "Gym" } }
            .keys.sorted()
        // Every 3 days from the 2nd gives 2, 5, 8 and 11. The 14th falls outside the window, which
        // ends on the 12th.
        assertEquals(listOf(20260302, 20260305, 20260308, 20260311), days)
    }

    @Test
    fun repeatOfAMultiDayEventThatBeganBeforeTheWindowIsInIt() {
        // Monday 22:00 to Wednesday 10:00, every 7 days: the 9 March one still runs on 10 March.
        val shift = event("Shift", millis(2026, 3, 2, 22), millis(2026, 3, 4, 10)).apply {
            repeat = EventRepeat().apply {
                repeatType = EventRepeat.TYPE_DAILY
                intervalCount = 7
            }
        }
        val starts = ArrayList<Long>()
        // The window is a single day. The instance that starts the evening before runs into it, so
        // the expansion must include instances that began before the window but overlap it.
        EventInstanceCache.expandEventInstances(shift, 20260310, 20260310) { starts.add(it.startTime.time) }
        assertTrue(millis(2026, 3, 9, 22) in starts)
    }

    @Test
    fun nextReminderIsTheNextOccurrenceOfTheRepeat() {
        // Every 2 days from the 2nd at 9:00 gives the 4th and the 6th. The query time is after the
        // 4th's start, so the 6th is next.
        val standup = event("Standup", millis(2026, 3, 2, 9), millis(2026, 3, 2, 10)).apply {
            repeat = EventRepeat().apply {
                repeatType = EventRepeat.TYPE_DAILY
                intervalCount = 2
            }
        }
        // Asked at noon on 5 March, the next occurrence is 6 March 9:00.
        assertEquals(millis(2026, 3, 6, 9), RepeatEngine.getNextEventRepeatTime(standup, millis(2026, 3, 5, 12)))
    }
}
