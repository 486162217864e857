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
import app.promotion.PromotionManager
import app.promotion.PromotionTracker
import app.promotion3.IndexedPromotion
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.ActivityTracker
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.ProActivityNormal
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
import strategy.PromotionStrategyTest
import strategy.SalePromotion
import java.util.Calendar

/**
 * The Mine tab counts the memos loaded before it is first shown and those made or deleted since, names the busiest weekday over all
 * time, and lists a phone contact's coming birthday among the recent birthdays; while a loyal user's offer
 * or a sale runs, its promotion card shows the offer with the time left and opens the pro page.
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

    @Test
    fun mineTabsPromotionCardShowsTheRunningOfferWithItsTimeLeft() {
        SharedPrefUtils.setWelcomeFinished(true)
        // The app has been used for five days: the loyal user's offer may run.
        val installed = SharedPrefUtils.getFirstLaunchTime()
        SharedPrefUtils.setFirstLaunchTime(System.currentTimeMillis() - 5 * 86_400_000L)
        val sale = (PromotionManager.findPromotion(PromotionName.Christmas)!!.strategy as SalePromotion).promotion
        val period = listOf("startTime", "endTime").map { IndexedPromotion::class.java.getDeclaredField(it).apply { isAccessible = true } }
        val saleDates = period.map { it.getLong(sale) }
        try {
            // The offer's page was shown (opened by its link, as its notification does); back on the main screen, the
            // Mine tab shows the offer and the time left.
            for ((name, left) in listOf(PromotionName.LOYAL1 to "119:5", PromotionName.Christmas to "23:5")) {
                // Today falls within the sale: it runs from yesterday to tomorrow.
                if (name == PromotionName.Christmas) period.forEachIndexed { i, f -> f.setLong(sale, System.currentTimeMillis() + (2 * i - 1) * 86_400_000L) }
                AppStart.start(AppStart.launchIntent("calendarpage://splash/proactive?promotion_name=${name.name}"))
                val main = ActivityTracker.findActivity("MainActivity") as MainActivity
                main.findViewById<View>(R.id.main_mine).performClick()
                AppStart.comeBack(main)
                val info = PromotionManager.findPromotion(name)!!.context.promotionInfo
                assertEquals(main.getString(info.hello), main.text(R.id.bf_mine_card_title))
                assertEquals(main.getString(info.button), main.text(R.id.bf_mine_card_desc))
                val countdown = main.findViewById<TextView>(R.id.bf_mine_card_countdown)
                assertTrue(countdown.text.toString(), countdown.isShown && countdown.text.startsWith(left))
                // A tap opens the pro page, from the Mine tab.
                main.findViewById<View>(R.id.mine_vip_active_layout).performClick()
                val opened = shadowOf(main).nextStartedActivity
                assertEquals(ProActivityNormal::class.java.name, opened.component!!.className)
                assertEquals("mine", opened.getStringExtra("from_page"))
                AppStart.closeAll()
                PromotionStrategyTest.forgetTimers()
            }
        } finally {
            AppStart.closeAll()
            SharedPrefUtils.setFirstLaunchTime(installed)
            period.forEachIndexed { i, f -> f.setLong(sale, saleDates[i]) }
            sale.state.setValue(PromotionStatus.NONE)
            PromotionTracker.clearPromotion(PromotionName.Christmas)
            PromotionStrategyTest.forgetTimers()
        }
    }
}
