/*
 * Drives MainActivity's calendar tab under Robolectric, in UTC and with a test database. Each test
 * saves events through EventManagerApp, then opens the tab at a view type and day. It does so
 * either directly with show, or through the side drawer with openDrawer, row and showFromDrawer.
 * It then reads the view's pages, cells and drawn output, or simulates taps, drags and dialogs.
 * drawnTexts and drawnBitmaps record what a single draw passes to Canvas. Settings, purchases and
 * holiday groups that outlive a test are put back in finally blocks. tearDown closes every
 * activity AppStart opened, then the database.
 */
package com.ralrazo.aurora.fragment

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import com.ralrazo.aurora.calendarview.CalendarGalleryView
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.AppDatabase_Impl
import com.ralrazo.aurora.database.EventDataCenter
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import com.lorberio.googlebilling.BillingManager as GoogleBilling
import app.astro.AlternateCalendarFormatter
import app.holidays.Item
import app.holidays.UkHolidays
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DrawerMenuAdapter
import app.calendar.model.DrawerItem
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.EventInfo
import app.calendar.model.EventTimeModel
import app.calendar.model.DerivedEventTime
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.EventDayViewActivity
import com.ralrazo.aurora.activity.EventDetailActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SettingActivityScrollingDirection
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import app.sticker.DayStickerDao
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.sticker.DayStickerModel
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.widget.WidgetMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The calendar tab's views as MainActivity.switchViewType shows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CalendarViewsTest {

    @Before
    fun setUp() {
        // Setting UTC as the default zone makes millis(), the events' UTC times and the views'
        // date keys agree on day boundaries. For example, millis(2026, 3, 10, 9) is 09:00 on date
        // key 20260310.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // The test database is opened before any event is saved; tearDown closes it after the
        // activities are gone.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        // The activities AppStart started are closed before the database they read from.
        AppStart.closeAll()
        TestDatabase.close()
    }

    private fun millis(year: Int, month: Int, day: Int, hour: Int = 0): Long =
        Calendar.getInstance().apply {
            // clear() drops the current time, so minutes, seconds and milliseconds are zero.
            // Months are 1-based here: millis(2026, 3, 10) sets Calendar month 2, which is March.
            clear()
            set(year, month - 1, day, hour, 0)
        }.timeInMillis

    private fun save(title: String, start: Long, groupSyncId: String = "", allDay: Boolean = false, location: String = "") {
        // All-day events span 24 hours; all other events last one hour.
        val end = start + if (allDay) 86_400_000L else 3_600_000L
        EventManagerApp.saveEvent(
            EventBean(groupSyncId, 0L, 0, EventDateTime(start, "UTC"), EventDateTime(end, "UTC")).apply {
                this.title = title
                this.allDay = allDay
                this.location = location
            }
        )
    }

    /** The texts a view draws, each with the x and y it is drawn at (before the canvas's own moves). */
    private fun drawnTexts(view: View): List<Triple<String, Float, Float>> {
        val drawn = mutableListOf<Triple<String, Float, Float>>()
        // The view draws once into a bitmap-backed canvas whose drawText override records the text
        // and coordinates instead of painting. A view that translates the canvas reports x and y
        // relative to that translation.
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += Triple(text, x, y)
            }
        })
        return drawn
    }

    /** The calendar tab's view after the drawer's row of the view type was tapped. */
    private fun MainActivity.showFromDrawer(type: Int): CalendarView {
        // The row whose view type matches is tapped, then a second of main-looper time lets the
        // drawer close and the tab switch views.
        openDrawer().row { it.viewType() == type }.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return getCalendarFragment().getCalendarView()
    }

    /** The calendar tab showing the view type at the day of timeMillis. */
    private fun show(type: Int, timeMillis: Long): CalendarView {
        // The welcome is marked finished because the next line casts the started activity to
        // MainActivity.
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // switchViewType sets the view type and the selected day in one call, without the drawer.
        main.switchViewType(type, timeMillis)
        shadowOf(Looper.getMainLooper()).idle()
        return main.getCalendarFragment().getCalendarView()
    }

    /** Opens the side drawer with the calendar tab's menu button; the drawer's list. */
    private fun MainActivity.openDrawer(): RecyclerView {
        findViewById<View>(R.id.toolbar_calendar_menu).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return findViewById(R.id.drawer_list)
    }

    /** The drawer row shown for the item, scrolled into view. */
    private fun RecyclerView.row(match: (DrawerItem) -> Boolean): ViewHelperHolder {
        // Adapter positions run one ahead of the items list: item i sits at position i + 1. The
        // row is therefore scrolled to index + 1 and mapped back by position − 1. Position 0
        // matches no item.
        scrollToPosition((adapter as DrawerMenuAdapter).items.indexOfFirst { match(it as DrawerItem) } + 1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Among the laid-out children, the first holder whose item matches is returned. If no row
        // matches, first throws.
        return (0 until childCount).map { getChildViewHolder(getChildAt(it)) as ViewHelperHolder }
            .first { holder -> (getChildAdapterPosition(holder.itemView) - 1).let { it >= 0 && match((adapter as DrawerMenuAdapter).items[it] as DrawerItem) } }
    }

    /**
     * Cells are looked up by date key, year × 10000 + month × 100 + day, on the month pager's
     * centre page.
     */
    private fun CalendarView.monthCell(dateKey: Int) =
        mMonthViewPager.pageCenter!!.dayCells.first { it.dateKey == dateKey }

    @Test
    fun eventShowsOnItsDayInTheMonthView() {
        save("Optician", millis(2026, 3, 10, 9))
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 3, 10, 12))
        assertEquals(View.VISIBLE, view.mMonthViewPager.visibility)
        // Other test classes' events stay in the data centre's memory; only this one's are counted.
        val titles = { day: Int -> view.monthCell(day).events.map { (it.eventData as EventBean).title } }
        // The count must be exactly one, so the event is neither missing nor shown twice.
        assertEquals(1, titles(20260310).count { it == "Optician" })
        assertTrue("Optician" !in titles(20260311))
    }

    @Test
    fun eventShowsOnItsDayInTheVerticalMonth() {
        // A day that no other test class fills, so that its cell has room for the title.
        save("Vet", millis(2026, 3, 24, 9))
        // The calendar tab's month, then the scrolling-direction setting's vertical row.
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 3, 10, 12))
        // The settings screen is built on its own. Its onItemClick changes the stored setting the
        // way a tap on the row does, and the open tab must pick up the change.
        val setting = Robolectric.buildActivity(SettingActivityScrollingDirection::class.java).setup().get()
        val tap = { key: String ->
            setting.onItemClick(setting.findItemByKey(key)!!, 0)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        try {
            tap("verticalScroll")
            val pager = view.mMonthVerticalViewPager
            assertEquals(View.VISIBLE, pager.visibility)
            assertEquals(View.GONE, view.mMonthViewPager.visibility)
            // The weeks to display share the height below the header.
            tap("weeks4")
            // The 4-week height is kept, then 5 weeks are set. The same height is now split five
            // ways: for example, 4 rows of 150 px become 5 rows of 120 px.
            val fourRows = pager.page.weekHeight
            tap("weeks5")
            assertEquals(fourRows * 4 / 5, pager.page.weekHeight, 0.01f)
            // The weeks are flattened row by row, so a day's index modulo 7 gives its column.
            val days = pager.page.weeks.flatMap { it.toList() }
            val titles = { key: Int -> days.single { it.dateKey == key }.events.map { (it.eventData as EventBean).title } }
            assertEquals(1, titles(20260324).count { it == "Vet" })
            assertTrue("Vet" !in titles(20260325))
            // The page draws the title in the day's column, after the week-number column.
            val drawn = mutableListOf<Pair<String, Float>>()
            pager.draw(object : Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)) {
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    drawn += text to x
                }
            })
            // When entry 3 of the delegate's weekFlags is set, the page begins with a column
            // weekWidth wide; otherwise that column is zero.
            val weekColumn = if (view.delegate.weekFlags[3]) pager.pageStyle.weekWidth else 0
            val column = days.indexOfFirst { it.dateKey == 20260324 } % 7
            // The column is the x past the week column divided by one seventh of the rest. For
            // example, with a width of 1080, weekColumn 60 and x 500: 440 / (1020 / 7 ≈ 145.7)
            // gives column 3.
            assertTrue(drawn.any { (text, x) -> text == "Vet" && ((x - weekColumn) / ((pager.width - weekColumn) / 7f)).toInt() == column })
        } finally {
            // Horizontal scrolling and the default week count are put back, even after a failed
            // assertion.
            SharedPrefUtils.setMonthViewScrollDirection(0)
            SharedPrefUtils.setMonthViewWeeks(0)
        }
    }

    @Test
    fun theNextArrowMovesTheVerticalMonthToTheNextMonth() {
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 3, 5, 12))
        // The scrolling-direction setting's vertical row.
        val setting = Robolectric.buildActivity(SettingActivityScrollingDirection::class.java).setup().get()
        setting.onItemClick(setting.findItemByKey("verticalScroll")!!, 0)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        try {
            val page = view.mMonthVerticalViewPager.page
            assertEquals(View.VISIBLE, view.mMonthVerticalViewPager.visibility)
            // What the date dialogs' next arrow does.
            view.scrollToNext(true)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            // From 5 March, the next arrow selects the same day of the next month, 5 April.
            assertEquals(20260405, view.selectedCalendar.dateKey)
            // The top row shown reaches into April.
            val top = page.weeks[(page.scrollOffset / page.weekHeight).toInt()]
            assertTrue(top.map { it.dateKey }.toString(), top.last().dateKey >= 20260401)
        } finally {
            SharedPrefUtils.setMonthViewScrollDirection(0)
        }
    }

    @Test
    fun agendaListsTheEventsInTimeOrder() {
        // The events are saved out of time order, so the list's order must come from their times.
        save("Late", millis(2026, 5, 12, 15))
        save("Noon", millis(2026, 5, 11, 12))
        save("Early", millis(2026, 5, 11, 9))
        val view = show(CalendarView.TYPE_AGENDA, millis(2026, 5, 10, 12))
        // Only timed rows are kept, then only these three titles, because events from other test
        // classes may also be listed.
        val titles = view.mAdapter.items.filterIsInstance<EventTimeModel>()
            .map { (it.getEventInfo().eventData as EventBean).title }
            .filter { it in setOf("Early", "Noon", "Late") }
        assertEquals(listOf("Early", "Noon", "Late"), titles)
    }

    @Test
    fun dayViewPagesToTheNextDay() {
        // The last day of March is used, so paging forward must cross into April.
        val view = show(CalendarView.TYPE_DAY, millis(2026, 3, 31, 12))
        view.scrollToNext(false)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(20260401, view.selectedCalendar.dateKey)
        // Both the selection and the day pager's centre page have moved.
        assertEquals(20260401, view.mDayViewPager.pageCenter!!.calendar.dateKey)
    }

    @Test
    fun aTouchWhileTheDayViewPagesStillMovesToTheNextDay() {
        val view = show(CalendarView.TYPE_DAY, millis(2026, 3, 31, 12))
        val pager = view.mDayViewPager
        // Frames come as the clock reaches them, so the 250 ms page animation takes its real time.
        ShadowChoreographer.setPaused(true)
        view.scrollToNext(false)
        // Five 10 ms steps run 50 ms of the 250 ms page animation, so the touch below lands
        // mid-move.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)) }
        val t = SystemClock.uptimeMillis()
        // A down then a cancel at the pager's centre is a touch that interrupts the animation.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.width / 2f, pager.height / 2f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, pager.width / 2f, pager.height / 2f, 0))
        // A further second, in 20 ms steps, lets the animation settle.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
        assertEquals(20260401, view.selectedCalendar.dateKey)
        // A scroll position of 0 means the pager came to rest on a page, not between two pages.
        assertEquals(0f, pager.getScrollPosition(), 0f)
    }

    @Test
    fun tappingAnEventInTheDayViewOpensIt() {
        save("Physio", millis(2026, 3, 27, 10))
        val pager = show(CalendarView.TYPE_DAY, millis(2026, 3, 27, 12)).mDayViewPager
        // Drawing lays the page out and fills eventsByItem with each drawn item's rect.
        pager.draw(Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)))
        val (drawn, info) = pager.pageCenter!!.eventsByItem.entries
            .first { ((it.value as EventInfo).eventData as? EventBean)?.title == "Physio" }
        // The rects are in page coordinates; onSingleTap takes view coordinates, so drawTop is
        // added to y.
        pager.onSingleTap(drawn.rectF.centerX(), drawn.rectF.centerY() + pager.drawTop)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, opened.component!!.className)
        // The detail screen is opened for the tapped event's syncId.
        assertEquals(((info as EventInfo).eventData as EventBean).syncId, opened.getStringExtra("event_sync_id"))
    }

    @Test
    fun draggingTheDayViewUpBringsALateEventIntoView() {
        // A 22:00 event is used, on a day view opened at noon.
        save("Night shift", millis(2026, 3, 26, 22))
        val pager = show(CalendarView.TYPE_DAY, millis(2026, 3, 26, 12)).mDayViewPager
        val x = pager.width / 2f
        repeat(4) {
            val t = SystemClock.uptimeMillis()
            // Each drag starts 10 px above the bottom edge and moves up 25 px ten times, which is
            // 250 px in all. It lifts at the last move's point, then a second of idling lets any
            // fling end. Four drags are made.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pager.height - 10f, 0))
            for (i in 1..10) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, pager.height - 10f - i * 25f, 0))
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, pager.height - 260f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        pager.draw(Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)))
        val drawn = pager.pageCenter!!.eventsByItem.entries
            .first { ((it.value as EventInfo).eventData as? EventBean)?.title == "Night shift" }.key.rectF
        // Page rects take the view's y less drawTop.
        assertTrue(drawn.top + pager.drawTop < pager.height && drawn.bottom + pager.drawTop > pager.getTopHeight())
    }

    @Test
    fun tappingADayInTheWeekBarSelectsAndMarksIt() {
        val view = show(CalendarView.TYPE_DAY, millis(2026, 3, 25, 12))
        val bar = view.mWeekBarViewPager
        // Drawing lays the day cells out.
        bar.draw(Canvas(Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)))
        val page = bar.pageCenter!!
        // The first day in the bar that is not the one already selected (the 25th) is picked, so
        // the tap must change the selection.
        val index = page.days.indexOfFirst { it.dateKey != 20260325 }
        val cell = page.cellRects[index]
        val picked = page.days[index].dateKey
        // drawTop is added because the cell rects are in page coordinates.
        bar.onSingleTap(cell.centerX(), cell.centerY() + bar.drawTop)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(picked, view.selectedCalendar.dateKey)
        assertEquals(picked, view.mDayViewPager.pageCenter!!.calendar.dateKey)
        // The bar draws its selection mark on the day it marks selected.
        assertEquals(listOf(picked), bar.pageCenter!!.days.filter { it.isSelected() }.map { it.dateKey })
    }

    @Test
    fun theDayViewShowsAnAllDayEventWhenMoreThanOneFallOnTheDay() {
        // Two all-day events fall on the same day.
        save("Fair", millis(2027, 2, 17), allDay = true)
        save("Parade", millis(2027, 2, 17), allDay = true)
        val pager = show(CalendarView.TYPE_DAY, millis(2027, 2, 17, 12)).mDayViewPager
        // The one-line all-day row holds a bar and the count of the others.
        assertTrue(drawnTexts(pager).any { it.first == "Fair" || it.first == "Parade" })
    }

    @Test
    fun theWeekViewsAllDayRowCountsTheEventsItHasNoLineFor() {
        save("Fair", millis(2027, 3, 17), allDay = true)
        save("Parade", millis(2027, 3, 17), allDay = true)
        val pager = show(CalendarView.TYPE_WEEK, millis(2027, 3, 17, 12)).mThreeDayViewPager
        val texts = drawnTexts(pager).map { it.first }
        // The row must draw "+1" together with exactly one of the two titles; != acts as exclusive
        // or on the two checks.
        assertTrue(texts.toString(), "+1" in texts && ("Fair" in texts) != ("Parade" in texts))
    }

    @Test
    fun aSecondTapOnABlankSlotOfTheDayViewCreatesAnEventThere() {
        val pager = show(CalendarView.TYPE_DAY, millis(2026, 3, 28, 12)).mDayViewPager
        pager.draw(Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)))
        // Slot 15 of the hour rects is tapped.
        val slot = pager.pageCenter!!.hourRects[15]
        // The first tap selects the slot, the second one adds an event in it.
        repeat(2) { pager.onSingleTap(slot.centerX(), slot.centerY() + pager.drawTop) }
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EventEditActivity::class.java.name, opened.component!!.className)
        val time = Calendar.getInstance().apply { timeInMillis = opened.getLongExtra("event_time_create", 0L) }
        // Calendar months are 0-based, so 2 is March. The new event starts on 28 March at minute
        // 0.
        assertEquals(listOf(2026, 2, 28, 0), listOf(time[Calendar.YEAR], time[Calendar.MONTH], time[Calendar.DAY_OF_MONTH], time[Calendar.MINUTE]))
    }

    /** What the bitmaps drawn when view draws were made from (Robolectric's descriptions). */
    private fun drawnBitmaps(view: View): List<String> {
        val drawn = mutableListOf<String>()
        // Robolectric bitmaps carry a description of their source, and the three overrides cover
        // each drawBitmap form the view might call. Each side is at least 1 because createBitmap
        // rejects a zero width or height.
        view.draw(object : Canvas(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)) {
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
                drawn += shadowOf(bitmap).description
            }

            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) {
                drawn += shadowOf(bitmap).description
            }

            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
                drawn += shadowOf(bitmap).description
            }
        })
        return drawn
    }

    @Test
    fun stickerPickedForADayIsShownThere() {
        StickerManager.loadStickers()
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 3, 10, 12))
        val pager = view.mMonthViewPager
        // Drawing lays the day cells out.
        drawnBitmaps(pager)
        val cellIndex = pager.pageCenter!!.dayCells.indexOfFirst { it.dateKey == 20260310 }
        val cell = pager.pageCenter!!.cellRects[cellIndex]
        /** A long press on the 10th opens the picker; the entry at position is tapped, then Done. */
        val pick = { position: Int ->
            pager.onLongPressAt(cell.centerX(), cell.centerY() + pager.drawTop)
            val dialog = ShadowDialog.getLatestDialog()
            val list = dialog.findViewById<RecyclerView>(R.id.dialog_rv_sticker)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            dialog.findViewById<View>(R.id.dialog_confirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The start's load of the stickers (MainApplication, on a background thread) has read them and,
        // on a slow phone, not yet put them in place when the user picks.
        val db = AppDatabase.getInstance() as AppDatabase_Impl
        val dao = db.dayStickerDao()
        val (read, picked) = CountDownLatch(1) to CountDownLatch(1)
        // The DAO is wrapped so that getAll signals once it has read the table, then waits up to 1
        // s. The background load therefore holds a read taken before the pick and finishes after
        // it; the pick must survive that stale result.
        db.dayStickerDao = object : DayStickerDao by dao {
            override fun getAll() = dao.getAll().also { read.countDown(); picked.await(1, TimeUnit.SECONDS) }
        }
        val load = thread { StickerManager.loadStickers() }
        read.await()
        // A picker position is the sticker's index in StickerManager.stickers.
        pick(StickerManager.stickers.indexOf(R.drawable.sticker_cake))
        picked.countDown()
        load.join()

        assertEquals("sticker_cake", StickerManager.getSticker(20260310))
        // The month cell of the 10th shows the sticker, and its neighbour the 11th does not.
        assertEquals("sticker_cake", view.monthCell(20260310).stickerName)
        assertEquals(null, view.monthCell(20260311).stickerName)
        val drawnOnMonth = drawnBitmaps(pager)
        assertTrue(drawnOnMonth.toString(), drawnOnMonth.any { "sticker_cake" in it })

        // The day page of a wide screen shows the sticker beside the date.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land")
        val day = Robolectric.buildActivity(EventDayViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EventDayViewActivity::class.java).putExtra("event_time_create", millis(2026, 3, 10, 12)))
            .setup().visible()
        shadowOf(Looper.getMainLooper()).idle()
        val drawnOnDay = drawnBitmaps(day.get().window.decorView)
        // The day activity is closed so it does not stay alive for the rest of the test.
        day.pause().stop().destroy()
        assertTrue(drawnOnDay.toString(), drawnOnDay.any { "sticker_cake" in it })

        // The day's sticker now heads the picker with a "none" entry, which takes it off for good.
        pick(0)
        assertEquals(null, view.monthCell(20260310).stickerName)
        // Reloading from the database shows that the removal was stored, not just cleared from
        // memory.
        StickerManager.loadStickers()
        assertEquals(null, StickerManager.getSticker(20260310))
    }

    @Test
    fun stickersStoredBeforeAStartShowOnItsMonthOnceLoaded() {
        val today = Calendar.getInstance()
        // Days 1 and 2 of the current month become date keys, for example 20260301 and 20260302.
        val days = listOf(1, 2).map { today[Calendar.YEAR] * 10000 + (today[Calendar.MONTH] + 1) * 100 + it }
        AppDatabase.getInstance().dayStickerDao().insertAll(days.map { DayStickerModel(CalendarDates.codeToMillis(it), it, "sticker_gift", 0L, 0L, false) })
        SharedPrefUtils.setWelcomeFinished(true)
        val view = (AppStart.start(AppStart.launchIntent(null)).activity as MainActivity).getCalendarFragment().getCalendarView()
        assertEquals(CalendarView.TYPE_MONTH, view.typeView)
        // The start loads the stickers after the first draw, which Robolectric does not make, or 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        // The load has run once the sticker for the second day can be read.
        assertNotNull(waitFor { StickerManager.getSticker(days[1]) })
        // The month is built again after the load (the start's moon phase request, run after it, posts 10009).
        assertNotNull(waitFor { true.takeIf { days.all { view.monthCell(it).stickerName == "sticker_gift" } } })
    }

    @Test
    fun theMonthWidgetsTitleOpensTheMonthViewAtItsDay() {
        SharedPrefUtils.setWelcomeFinished(true)
        val app = RuntimeEnvironment.getApplication()
        // The widget's title intent is built for 8 September 2026; its savedIntent is what a tap
        // would send.
        val tap = WidgetUtils.createWidgetPendingIntent(app, 1, WidgetMessageActivity.ACTION_OPEN_MONTH, millis(2026, 9, 8, 12))
        val main = AppStart.start(shadowOf(tap).savedIntent).activity as MainActivity
        val view = main.getCalendarFragment().getCalendarView()
        assertEquals(CalendarView.TYPE_MONTH, view.typeView)
        assertEquals(20260908, view.selectedCalendar.dateKey)
    }

    @Test
    fun eachMonthWidgetsTitleOpensItsOwnDay() {
        SharedPrefUtils.setWelcomeFinished(true)
        val app = RuntimeEnvironment.getApplication()
        // Two month widgets, each showing its own day; the second is drawn after the first.
        val first = WidgetUtils.createWidgetPendingIntent(app, 1, WidgetMessageActivity.ACTION_OPEN_MONTH, millis(2026, 9, 8, 12))
        // Widget 2's intent is made after widget 1's and must not change what widget 1's intent
        // opens.
        WidgetUtils.createWidgetPendingIntent(app, 2, WidgetMessageActivity.ACTION_OPEN_MONTH, millis(2026, 11, 20, 12))
        val main = AppStart.start(shadowOf(first).savedIntent).activity as MainActivity
        assertEquals(20260908, main.getCalendarFragment().getCalendarView().selectedCalendar.dateKey)
    }

    @Test
    fun lunarDateIsShownForADayWhenTheSettingIsOn() {
        // The alternate calendar setting: Chinese (simplified).
        AlternateCalendarFormatter.setCalendarType(1)
        try {
            val view = show(CalendarView.TYPE_MONTH, millis(2024, 2, 11, 12))
            // The expected lunar label for 11 February 2024 is drawn in that day's month cell.
            assertEquals("初二", view.monthCell(20240211).lunar)
        } finally {
            // The alternate calendar is set back to 0 even when the assertion fails.
            AlternateCalendarFormatter.setCalendarType(0)
        }
    }

    @Test
    fun lunarSettingChosenWhileTheTabIsOpenIsShownOnReturn() {
        SharedPrefUtils.setWelcomeFinished(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, AppStart.launchIntent(null)).setup()
        controller.get().switchViewType(CalendarView.TYPE_MONTH, millis(2024, 2, 11, 12))
        shadowOf(Looper.getMainLooper()).idle()
        val view = controller.get().getCalendarFragment().getCalendarView()
        // The settings screen over the main screen picks Chinese (simplified); then back.
        controller.pause()
        AlternateCalendarFormatter.setCalendarType(1)
        try {
            controller.resume()
            assertEquals("初二", view.monthCell(20240211).lunar)
        } finally {
            AlternateCalendarFormatter.setCalendarType(0)
            // The controller's activity is closed here, since it was not started through AppStart.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun moonPhasesShowInTheMonthOnceBuilt() {
        val view = show(CalendarView.TYPE_MONTH, System.currentTimeMillis())
        // The moon phase row of the alternate calendar screen, then what Settings does on its result.
        MoonPhaseDataManager.setMoonPhaseType(1)
        try {
            MoonPhaseDataManager.refreshData(true)
            // At least one cell gets a schemeInfo once the moon data is built.
            assertNotNull(waitFor { view.mMonthViewPager.pageCenter!!.dayCells.firstOrNull { it.schemeInfo != null } })
        } finally {
            MoonPhaseDataManager.setMoonPhaseType(0)
        }
    }

    @Test
    fun aRegionsHolidaysLandOnTheirDates() {
        // What the regional holidays page adds for Scotland (RegionalHolidaysProvinceActivity).
        val result = EventManagerIcs.generateIcs("GB_SCT", "Scotland")
        // The group and its events are stored the way the holidays page stores them.
        EventManagerIcs.updateGroupEvents(result.group!!, result.events!!)
        try {
            val year = java.time.LocalDate.now().year
            // Item codes are date keys, so code / 100 % 100 is the month and code % 100 is the
            // day. For example, 20260415 gives month 4 and day 15.
            val day = UkHolidays().loadItems("GB_SCT", year).map { it as Item }.single { it.idLabel == "st_andrews_day" }.code
            val view = show(CalendarView.TYPE_MONTH, millis(year, day / 100 % 100, day % 100, 12))
            val shownOn = view.mMonthViewPager.pageCenter!!.dayCells
                .filter { cell -> cell.events.any { (it.eventData as EventBean).title == "St Andrew's Day" } }
                .map { it.dateKey }
            // The holiday appears on exactly one day, its own.
            assertEquals(listOf(day), shownOn)
        } finally {
            // The group is flagged deleted and saved, so later tests do not show these holidays.
            result.group!!.delete = true
            EventManagerIcs.saveGroup(result.group!!)
        }
    }

    @Test
    fun theDrawersWeekRowShowsTheWeekView() {
        val main = show(CalendarView.TYPE_MONTH, millis(2026, 4, 15, 12)).context as MainActivity
        val isWeekRow = { item: DrawerItem -> item.viewType() == CalendarView.TYPE_WEEK }
        val weekRow = main.openDrawer().row(isWeekRow)
        assertEquals(main.getString(R.string.general_week), (weekRow.findView(R.id.drawer_item_title) as TextView).text.toString())
        // Before the tap, the week row is not marked as the current view.
        assertTrue(weekRow.findView(R.id.drawer_item_select).visibility != View.VISIBLE)
        weekRow.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val view = main.getCalendarFragment().getCalendarView()
        assertEquals(CalendarView.TYPE_WEEK, view.typeView)
        assertEquals(View.VISIBLE, view.mThreeDayViewPager.visibility)
        assertEquals(20260415, view.selectedCalendar.dateKey)
        assertFalse(main.isDrawerOpen()!!)
        // The row is looked up again after the drawer rebinds, and it is now marked.
        val marked = main.findViewById<RecyclerView>(R.id.drawer_list).row(isWeekRow).findView(R.id.drawer_item_select)
        assertEquals(View.VISIBLE, marked.visibility)
    }

    @Test
    fun untickingACalendarInTheDrawerHidesItsEvents() {
        // A separate calendar group is created, so unticking it hides only this test's event.
        val group = EventGroup("drawer-filter-cal", 1L, "Drawer filter calendar", "#FF3FB68B", false)
        EventManagerApp.saveGroup(group)
        save("Filtered visit", millis(2026, 6, 3, 9), group.groupSyncId)
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 6, 3, 12))
        val titles = { view.monthCell(20260603).events.map { (it.eventData as EventBean).title } }
        assertTrue("Filtered visit" in titles())
        val row = (view.context as MainActivity).openDrawer().row { it.group() == group }
        row.findView(R.id.drawer_item_checkbox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The titles lambda re-reads the cell after the looper has applied the filter.
        assertFalse("Filtered visit" in titles())
    }

    @Test
    fun theWeekViewShowsTimedAndAllDayEventsInTheirDaysColumns() {
        save("Dentist", millis(2026, 4, 20, 9))
        save("Expo", millis(2026, 4, 21), allDay = true)
        save("Gym", millis(2026, 4, 22, 14))
        val main = show(CalendarView.TYPE_MONTH, millis(2026, 4, 20, 12)).context as MainActivity
        val pager = main.showFromDrawer(CalendarView.TYPE_WEEK).mThreeDayViewPager
        // The three columns right of the time column: the 20th, the 21st and the 22nd.
        val page = pager.pageCenter!!
        // The centre page's columns hold the 20th, the 21st and the 22nd in order.
        assertEquals(listOf(20260420, 20260421, 20260422), page.columnDrawers.map { it.calendar.dateKey })
        val columnOf = { x: Float -> ((x - pager.getTimeColumnWidth()) / page.columnCount).toInt() }
        val columns = drawnTexts(pager).filter { it.first in setOf("Dentist", "Expo", "Gym") }
            .associate { (text, x, _) -> text to columnOf(x) }
        assertEquals(mapOf("Dentist" to 0, "Expo" to 1, "Gym" to 2), columns)
    }

    @Test
    fun theYearViewDrawsTheTwelveMonths() {
        val main = show(CalendarView.TYPE_MONTH, millis(2026, 6, 15, 12)).context as MainActivity
        val view = main.showFromDrawer(CalendarView.TYPE_YEAR)
        val texts = drawnTexts(view.mYearViewPager.pager).map { it.first }
        // The names come as DateFormatSymbols gives them: twelve and an empty thirteenth.
        val months = view.delegate.weekNames.take(12)
        // Every month name must appear among the texts the year page draws.
        assertTrue(texts.toString(), texts.containsAll(months))
    }

    @Test
    fun theAgendasFirstRowOfADayShowsItsDate() {
        // Two events fall on the same day, the second of them with a location.
        save("Haircut", millis(2026, 5, 19, 10), location = "High Street 12")
        save("Dentist", millis(2026, 5, 19, 14), location = "Mill Lane 3")
        val view = show(CalendarView.TYPE_AGENDA, millis(2026, 5, 19, 8))
        val list = view.mAgendaRecyclerView
        val position = view.mAdapter.items.indexOfFirst {
            it is DerivedEventTime && (it.getEventInfo().eventData as EventBean).title == "Haircut"
        }
        assertTrue(position >= 0)
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals("19", row.findViewById<TextView>(R.id.adapter_agenda_date_day).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.adapter_agenda_date_week).text.isNotEmpty())
        // The day's rows read as rows: its second event, with its location, fits on the same screen.
        val next = list.findViewHolderForAdapterPosition(position + 1)!!.itemView
        assertEquals("Mill Lane 3", next.findViewById<TextView>(R.id.adapter_agenda_event_loca).text.toString())
        // The day's second row must end within the list's height, right below the first row.
        assertTrue("${row.height} + ${next.height} > ${list.height}", next.bottom <= list.height)
    }

    @Test
    fun theAddButtonOpensTheEditorOnTheSelectedDay() {
        val main = show(CalendarView.TYPE_MONTH, millis(2026, 7, 9, 12)).context as MainActivity
        main.findViewById<View>(R.id.calendar_add).performClick()
        val editorIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EventEditActivity::class.java.name, editorIntent.component!!.className)
        // The new event's time: the selected day at the present time of day.
        assertEquals(20260709, EventDataCenter.dateCodeOf(editorIntent.getLongExtra("event_time_create", 0L)))
        // Saved in the editor, the event is stored on that day.
        val editor = AppStart.start(editorIntent).activity as EventEditActivity
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText("Picnic Qa1")
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The editor's result carries the new event's syncId, which is then read back from the
        // repository.
        val saved = EventRepository.findEventBySyncId(shadowOf(editor).resultIntent.getStringExtra("event_sync_id"))!!
        assertEquals("Picnic Qa1", saved.title)
        assertEquals(20260709, EventDataCenter.dateCodeOf(saved.startTime.time))
    }

    @Test
    fun theWeekViewShowsTheGalleryStyleChosenInTheStyleDialog() {
        // Gallery and grid are pro styles: a lifetime purchase reaches the billing client.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // An OK result carrying a lifetime purchase of calendar_otp_v01 makes the billing manager
        // treat the user as pro.
        GoogleBilling.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            listOf(Purchase(
                """{"orderId":"$ORDER_ID","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                    """"productId":"calendar_otp_v01","purchaseTime":${System.currentTimeMillis()},""" +
                    """"purchaseState":0,"purchaseToken":"token-$ORDER_ID","acknowledged":false}""",
                "signature"
            ))
        )
        try {
            save("Yoga", millis(2026, 8, 12, 7))
            val main = show(CalendarView.TYPE_MONTH, millis(2026, 8, 12, 12)).context as MainActivity
            val view = main.showFromDrawer(CalendarView.TYPE_WEEK)
            main.findViewById<View>(R.id.toolbar_calendar_week_view).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(R.id.cl_gallery).performClick()
            // The gallery row opens the pro page; back from it, a pro user has the style chosen.
            val proPage = shadowOf(main).nextStartedActivityForResult
            // The pro page returns cancelled. The gallery choice still stands because the user is
            // already pro.
            shadowOf(main).receiveResult(proPage.intent, Activity.RESULT_CANCELED, null)
            dialog.findViewById<View>(R.id.dialog_confirm).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

            assertEquals(View.GONE, view.mThreeDayViewPager.visibility)
            val pager = view.mWeekStyleViewPager
            assertEquals(View.VISIBLE, pager.visibility)
            val page = pager.pageCenter as CalendarGalleryView
            // A row a day: the event is drawn in the row of its day.
            val yoga = drawnTexts(pager).single { it.first == "Yoga" }
            // The title's y divided by the row height gives its day row. For example, y = 250 with
            // rows of 120 px gives row 2.
            assertEquals(20260812, page.dayPages[(yoga.third / page.getDayRowHeight()).toInt()].calendar.dateKey)
        } finally {
            // The week style is reset, and ORDER_ID is removed from all three purchase maps so
            // later tests are not pro.
            SharedPrefUtils.setWeekViewStyle(0)
            GoogleBilling.getInstance().getProductCache().getProductData("inapp").apply {
                purchaseMap.remove(ORDER_ID)
                purchaseRecordMap.remove(ORDER_ID)
                foreverPurchaseMap.remove(ORDER_ID)
            }
        }
    }

    @Test
    fun weekdaysMarkedFromTheMoreMenuTakeTheWeekendColour() {
        val view = show(CalendarView.TYPE_MONTH, millis(2026, 8, 12, 12))
        val main = view.context as MainActivity
        main.findViewById<View>(R.id.toolbar_calendar_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The first item of the more menu opens the dialog for marking weekdays.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        val dialog = ShadowDialog.getLatestDialog()
        try {
            // The dialog's weekdays start at the week start: the first two are marked.
            dialog.findViewById<View>(R.id.export_setting_week1).performClick()
            dialog.findViewById<View>(R.id.export_setting_week2).performClick()
            dialog.findViewById<View>(R.id.dialog_confirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The column is mapped to a Calendar day number (Sunday = 1). With weekStart 2, column
            // 0 gives (2 − 1 + 0) % 7 + 1 = 2 and column 1 gives 3. Column 6 wraps around to 1.
            val weekday = { column: Int -> (view.weekStart - 1 + column) % 7 + 1 }
            assertNotNull(view.delegate.getCustomTextColor(weekday(0), true, false))
            assertNotNull(view.delegate.getCustomTextColor(weekday(1), true, false))
            assertEquals(null, view.delegate.getCustomTextColor(weekday(2), true, false))
        } finally {
            // The marked weekdays are cleared whatever the outcome.
            SharedPrefUtils.setMarkWeekDays("")
        }
    }

    companion object {
        /**
         * One id is used in both the purchase JSON and the cleanup, so the cleanup removes exactly
         * that purchase.
         */
        const val ORDER_ID = "GPA.week-gallery-test"
    }
}
