package com.ralrazo.aurora.fragment

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.calendarview.CalendarWeekUtils
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.EditorContainer
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.waitForCachePool
import com.ralrazo.aurora.waitForMemoReloads
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * J35: the Mine tab counts the memos loaded before it is first shown and those made or deleted since, names the busiest weekday over all
 * time, and lists a phone contact's coming birthday among the recent birthdays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MineTabTest {

    /** The phone's contacts: one contact whose birthday is ten days from today. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(Event._ID)
            val day = Calendar.getInstance().apply { add(Calendar.DATE, 10) }
            val row = mapOf(
                Event._ID to 91061L, Event.START_DATE to "1990-%02d-%02d".format(day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE)),
                Event.CONTACT_ID to 77061L, Event.LOOKUP_KEY to "lookup-61", Event.DISPLAY_NAME to "Orla Bd61",
                Event.TYPE to "${Event.TYPE_BIRTHDAY}",
            )
            return MatrixCursor(columns).apply {
                if (selectionArgs?.firstOrNull() == Event.CONTENT_ITEM_TYPE) addRow(columns.map { row[it] })
            }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        // The app's start-up loads read the database before this test's one is in place.
        waitForCachePool()
        TestDatabase.open()
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
        )
    }

    @After
    fun tearDown() {
        AppStart.closeAll()
        TestDatabase.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mineTabCountsMemosNamesTheBusiestWeekdayAndListsContactsBirthdays() {
        // Six events on Wednesdays of the last weeks.
        val wednesday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0)
            while (get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) add(Calendar.DATE, -1)
        }
        repeat(6) {
            val start = wednesday.timeInMillis
            EventManagerApp.saveEvent(EventBean("", 0L, 0, EventDateTime(start, java.util.TimeZone.getDefault().id), EventDateTime(start + 3_600_000L, java.util.TimeZone.getDefault().id)).apply {
                title = "Mine test standup $it"
            })
            wednesday.add(Calendar.DATE, -7)
        }
        // Two memos stored before the start. A memo's syncId is its create time: the second is made a millisecond later.
        waitForMemoReloads()
        val groceries = MemoEntity("Mine test: groceries", listOf(DiaryBodyText()))
        MemoManager.updateMemo(groceries)
        MemoManager.updateMemo(MemoEntity("Mine test: packing", listOf(DiaryBodyText())).apply { createTime = groceries.createTime + 1 })
        Thread { MemoManager.preloadMemos() }.apply { start(); join() }
        idle()
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // The memos were loaded (message 10004) before the tab was first shown: it counts them then.
        main.findViewById<View>(R.id.main_mine).performClick()
        idle()
        assertEquals("2", main.text(R.id.mine_total_memo_num))
        // A memo made from the memo tab's add button, and one deleted, count when the tab shows again.
        main.switchTab(2)
        idle()
        main.getCurrentTabFragment().requireView().findViewById<View>(R.id.memo_add).performClick()
        val editor = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).activity!!
        editor.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer.titleWidget!!.editText.setText("Mine test: receipts")
        editor.findViewById<View>(R.id.memo_editor_done).performClick()
        AppStart.comeBack(main)
        main.findViewById<View>(R.id.main_mine).performClick()
        idle()
        assertEquals("3", main.text(R.id.mine_total_memo_num))
        MemoManager.updateMemo(groceries.apply { isDelete = true })
        main.findViewById<View>(R.id.main_calendar).performClick()
        main.findViewById<View>(R.id.main_mine).performClick()
        idle()
        assertEquals("2", main.text(R.id.mine_total_memo_num))

        assertTrue(main.text(R.id.mine_busiest_weekday_num) in CalendarWeekUtils.getWeekdayNames())
        // The ranges of the counts and of the chart say what they show, so they can be found and tapped.
        assertEquals(main.getString(R.string.general_all), main.text(R.id.mine_summary_date_select))
        assertEquals(main.getString(R.string.general_all), main.text(R.id.mine_pie_date_select))

        // The user lets the app read the contacts; back on the tab, the birthday is listed.
        MainApplication.instance!!.getSyncManager()!!.enableSync(main, true, object : db.SyncCallback {})
        assertNotNull(waitFor { ContactManager.getContactData("91061") })
        main.findViewById<View>(R.id.main_calendar).performClick()
        idle()
        main.findViewById<View>(R.id.main_mine).performClick()
        idle()
        val birthdays = main.findViewById<android.view.ViewGroup>(R.id.mine_recent_birthday)
        assertTrue((0 until birthdays.childCount).map { birthdays.getChildAt(it) }
            .any { it.visibility == View.VISIBLE && it.findViewById<TextView>(R.id.text_recent_title)?.text?.contains("Orla Bd61") == true })
    }
}
