/*
 * Robolectric tests that work the event editor, its date, time, colour and repeat dialogs, and the
 * day list's row menu the way a user would, then check the event read back from the test database.
 * The helpers either invoke a Compose node's OnClick or OnLongClick semantics action, or dispatch
 * MotionEvents at coordinates computed from a view's own layout fields. openEditor and openStored
 * launch the editor, and save presses Done and reads the stored event back by the sync id in the
 * result intent. Every helper ends with idle(), so work posted to the main looper finishes before
 * the next step or assertion. setUp fixes the default zone to UTC and opens the database, and
 * tearDown closes the activities and database, resets changed preferences and removes the test
 * purchase.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.widget.WidgetMessageActivity
import intent.DensityUtils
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormatSymbols
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone
import com.lorberio.googlebilling.BillingManager as GoogleBilling

/**
 * The event editor's rows as a user works them, each checked on the event it saves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventEditorTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application instead of keeping
     * one captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ComposeFrames.resume()
        // millis() converts through ZoneId.systemDefault(), which follows this default, and events
        // are stored with the zone "UTC", so the expected millis and the stored ones use the same
        // offset (zero).
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Opened before every test and closed in tearDown, so events stored by one test are not
        // seen by the next.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        AppStart.closeAll()
        TestDatabase.close()
        // These two preferences are the ones tests change: the default reminder is set to 30 or
        // -1, and the month scroll direction is switched through its settings screen in the copy
        // test.
        SharedPrefUtils.setDefaultEventReminder(0)
        SharedPrefUtils.setMonthViewScrollDirection(0)
        // The product cache outlives this test's application: the purchase made here goes.
        GoogleBilling.getInstance().getProductCache().getProductData("inapp").apply {
            // buyPro records its purchase under ORDER_ID, so removing that key from all three maps
            // keeps the next test from starting as a paid user.
            purchaseMap.remove(ORDER_ID)
            purchaseRecordMap.remove(ORDER_ID)
            foreverPurchaseMap.remove(ORDER_ID)
        }
    }

    /**
     * Advances the paused main looper by 500 ms of simulated time, running every task due within
     * it, including delayed posts up to that length.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Interprets the local date-time in the default zone, which setUp sets to UTC, so the
     * wall-clock time maps directly to epoch millis with no offset.
     */
    private fun millis(time: LocalDateTime): Long = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** A new event in the editor, as ActivityNavigator's launcher opens it. */
    private fun openEditor(quick: Boolean): EventEditActivity {
        // The quick flag picks between the quick sheet (true) and the full editor (false). The
        // tests rely on this for both layouts.
        val intent = Intent(app, EventEditActivity::class.java).putExtra("event_edit_quick", quick)
        // setup() runs the activity through create, start, postCreate, resume and visible before
        // it is returned.
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        idle()
        return editor
    }

    private fun save(editor: EventEditActivity): EventBean {
        // Done is expected to finish the editor with a result intent holding "event_sync_id". The
        // !! fails the test if no event with that id was stored.
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        idle()
        return EventRepository.findEventBySyncId(shadowOf(editor).resultIntent.getStringExtra("event_sync_id"))!!
    }

    /** Taps the [index]th (-1: the last) innermost clickable Compose node that shows [label]. */
    private fun tap(activity: Activity, label: String, index: Int = 0) {
        // Every descendant of a node, depth first. It is used to find clickable matches nested
        // inside another match.
        fun under(node: SemanticsNode): List<SemanticsNode> = node.children.flatMap { listOf(it) + under(it) }
        // A labelled row and a labelled button inside it can both match, so matches are collected
        // first and narrowed to the innermost below.
        val clickable = nodes(activity.window.decorView)
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it, label) }
        val ids = clickable.map { it.id }.toSet()
        // A match is kept only when none of its descendants is also a match. The rest are sorted
        // top then left, so index counts in reading order, and -1 takes the last, lowest node.
        clickable.filter { node -> under(node).none { it.id in ids } }
            .sortedWith(compareBy({ it.boundsInWindow.top }, { it.boundsInWindow.left }))
            .let { if (index < 0) it.last() else it[index] }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps the innermost clickable Compose node over the view bounds the editor keeps for [id]. */
    private fun tapRow(editor: EventEditActivity, id: Int) {
        // The compose host records view bounds by id. The !! fails if the row was never recorded.
        val rect = editor.composeHost()!!.viewBounds[id]!!
        // Of the clickable nodes whose window bounds contain the row's centre, the one with the
        // smallest area is taken, which is the innermost one under that point.
        nodes(editor.window.decorView)
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInWindow.contains(
                androidx.compose.ui.geometry.Offset(rect.exactCenterX(), rect.exactCenterY())) }
            .minBy { it.boundsInWindow.width * it.boundsInWindow.height }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * An exact comparison against each Text entry of each node, so a label counts only when shown
     * on its own.
     */
    private fun shows(activity: Activity, text: String): Boolean = nodes(activity.window.decorView).any {
        it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true
    }

    /**
     * Used for every dialog here. It presses the dialog's confirm view and lets the result be
     * handled.
     */
    private fun confirm(dialog: Dialog) {
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
    }

    /** Picks [date] in the date dialog's month page, as a finger tap on its day, and confirms it. */
    private fun pickDate(date: LocalDate) {
        // Acts on the newest dialog, so it must follow right after the tap that opened the date
        // dialog.
        val dialog = ShadowDialog.getLatestDialog()
        tapDay(dialog, date)
        confirm(dialog)
    }

    /** A finger tap on [date] in the month page of the date [dialog] (the vertical one when shown). */
    private fun tapDay(dialog: Dialog, date: LocalDate) {
        val view = dialog.findViewById<CalendarView>(R.id.dialog_calendarView)
        // The calendar's day key packs the date as year*10000 + month*100 + day. For example,
        // month 3, day 7 of year Y gives Y*10000 + 307.
        val key = date.year * 10000 + date.monthValue * 100 + date.dayOfMonth
        val rows = view.mMonthVerticalViewPager
        if (rows.visibility == View.VISIBLE) {
            // Its week rows lie below the header, after the week-number column (MonthVerticalRenderer).
            val index = rows.page.weeks.flatMap { it.toList() }.indexOfFirst { it.dateKey == key }
            val weekColumn = if (view.delegate.weekFlags[3]) rows.pageStyle.weekWidth else 0
            // The x position is the centre of the day's column in the width left after the
            // optional week-number column. For example, with width 700 and no week column, each
            // column is 100 wide, so index 9 gives column 2 and x = 250.
            val x = weekColumn + (index % 7 + 0.5f) * (rows.width - weekColumn) / 7f
            // The y position is the centre of the day's week row below the header and its padding,
            // minus the page's scroll. Index 9 is row 1, so y = headerSize + headerTopPadding +
            // 1.5*weekHeight - scrollOffset.
            val y = rows.pageStyle.headerSize + rows.pageStyle.headerTopPadding + (index / 7 + 0.5f) * rows.page.weekHeight - rows.page.scrollOffset
            // A DOWN and an UP at the same point, both at time 0, which reaches the view as a tap
            // with no movement.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
            return
        }
        val pager = view.mMonthViewPager
        // The horizontal pager is drawn into an off-screen bitmap of its own size before the
        // centre page's cell rectangles are read.
        pager.draw(Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888)))
        val page = pager.pageCenter!!
        // The cell is found by the same date key, by its position in dayCells. An absent day gives
        // index -1 and makes the lookup throw.
        val cell = page.cellRects[page.dayCells.indexOfFirst { it.dateKey == key }]
        // Cell centres are in page coordinates, so the pager's drawTop is added to the y before
        // the single tap is handed to it.
        pager.onSingleTap(cell.centerX(), cell.centerY() + pager.drawTop)
    }

    /** Sets the time dialog's clock to [hour]:[minute] and confirms it. */
    private fun pickTime(hour: Int, minute: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog opens on the wheels; its switch shows the clock.
        if (SharedPrefUtils.isTimeScrollMode()) dialog.findViewById<View>(R.id.iv_change).performClick()
        // The hour and minute are set on the TimePicker directly, not by touch. The confirm press
        // then takes the picker's values.
        dialog.findViewById<TimePicker>(R.id.dialog_time_picker).apply {
            this.hour = hour
            this.minute = minute
        }
        confirm(dialog)
    }

    /** A finger tap on swatch [index] of a colour grid laid out 420 px wide; the swatch's colour. */
    private fun tapSwatch(swatches: ColorAutoFitLayout, index: Int): Int {
        val width = 420
        // Measured at exactly 420 px wide with unbounded height, then laid out, so the swatches
        // have positions for touch dispatch.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        swatches.layout(0, 0, width, swatches.measuredHeight)
        val item = DensityUtils.dpToPx(32)
        val gap = DensityUtils.dpToPx(10)
        // The number of columns must match the grid's own layout. With a 32 px item and a 10 px
        // gap, (420+10)/42 gives 10 columns, capped by the number of colours and never below 1.
        val columns = maxOf(1, minOf(swatches.defaultColors.size, (width + gap) / (item + gap)))
        // Leftover width is spread over the gaps between columns, so the first and last columns
        // touch the edges. With 10 columns, gapX = (420-320)/9 ≈ 11.1 px.
        val gapX = if (columns > 1) (width - columns * item) / (columns - 1f) else 0f
        val x = (index % columns) * (item + gapX) + item / 2f
        // The touch point is the swatch's centre. Index 3 in that grid is column 3 of row 0, so x
        // ≈ 3*43.1 + 16 ≈ 145.3 and y = 16.
        val y = (index / columns) * (item + gap) + item / 2f
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms later at the same spot, so the layout sees a short tap on that
        // swatch.
        swatches.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        swatches.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        // The colour under the touch is returned so the caller can compare it with the colour
        // saved on the event.
        return swatches.defaultColors[index]
    }

    /** Play reports a completed lifetime purchase, as PurchaseUpdateTest does. */
    private fun buyPro() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The order id and the token both come from ORDER_ID, which is the key tearDown removes
        // from the product cache.
        val purchase = Purchase(
            """{"orderId":"$ORDER_ID","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                """"productId":"calendar_otp_v01","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-$ORDER_ID","acknowledged":false}""",
            "signature"
        )
        // The purchase is handed straight to the billing listener with an OK result, as Play would
        // report it, with no billing client connection involved.
        GoogleBilling.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase)
        )
    }

    @Test
    fun timesAllDayColourAndCountdownAreSaved() {
        val editor = openEditor(quick = false)
        // Captured before any change, because its start and end produce the labels the rows show
        // at first, and the taps below look for exactly those labels.
        val event = editor.editHelper().editEvent
        val day = LocalDate.now().plusDays(2)

        tap(editor, DateFormatUtils.formatDateTime(editor, event.start.time, showWeekDay = true))
        pickDate(day)
        tap(editor, DateFormatUtils.formatTime(event.start.time))
        pickTime(9, 30)
        // The end time row is tapped through the last match in reading order.
        tap(editor, DateFormatUtils.formatTime(event.end.time), -1)
        pickTime(11, 0)
        // The expected times on the picked day in UTC, for example 09:30 and 11:00. The rows must
        // now show them.
        val start = millis(day.atTime(9, 30))
        val end = millis(day.atTime(11, 0))
        assertTrue(shows(editor, DateFormatUtils.formatDateTime(editor, start, showWeekDay = true)))
        assertTrue(shows(editor, DateFormatUtils.formatTime(start)))
        assertTrue(shows(editor, DateFormatUtils.formatTime(end)))

        tap(editor, editor.getString(R.string.event_all_day))
        assertFalse("an all-day event shows no times", shows(editor, DateFormatUtils.formatTime(start)))

        // Tapped by its recorded bounds, not by a text label.
        tapRow(editor, R.id.cl_event_color)
        val colourDialog = ShadowDialog.getLatestDialog()
        // Swatch 3 is tapped, and its colour is kept to compare with eventColorHex after saving.
        val colour = tapSwatch(colourDialog.findViewById(R.id.colorPickerView), 3)
        confirm(colourDialog)

        // Countdown is a pro feature: the unpaid user is sent to the pro page and comes back as pro.
        tap(editor, editor.getString(R.string.event_countdown))
        // The started intent is kept so the pro page's result can be delivered back to the editor
        // once the purchase is made.
        val proPage = shadowOf(app).nextStartedActivity
        assertFalse(editor.editHelper().editEvent.countDown)
        buyPro()
        assertTrue(BillingManager.isProUser)
        // RESULT_OK from the pro page with the user now paid lets the countdown switch on.
        shadowOf(editor).receiveResult(proPage, Activity.RESULT_OK, null)
        idle()
        // The countdown's reminder row: Done keeps the dialog's first choice, on the day at 09:00.
        tap(editor, editor.getString(R.string.countdown_reminder))
        confirm(ShadowDialog.getLatestDialog())
        // One reminder row is expected after Done, which is the dialog's first choice.
        val rows = editor.composeHost()!!.countdownReminderView as RecyclerView
        assertEquals(View.VISIBLE, rows.visibility)
        assertEquals(1, rows.adapter!!.itemCount)

        val saved = save(editor)
        assertTrue(saved.allDay)
        // All day runs from the day's midnight to the next midnight, both in UTC millis.
        assertEquals(millis(day.atStartOfDay()), saved.startTime.time)
        assertEquals(millis(day.plusDays(1).atStartOfDay()), saved.endTime.time)
        assertEquals(colour, CalendarColorManager.parseColor(saved.eventColorHex))
        assertTrue(saved.countDown)
        // Reminder offsets count before the start. An all-day start is midnight, so 09:00 on the
        // day is 9 h after it, stored as -9*3,600,000 = -32,400,000 ms.
        assertEquals(listOf(-9 * 3_600_000L), saved.countDownReminders!!.reminders!!.reminderTimes.toList())
    }

    @Test
    fun aDatePickerShownAgainTellsTheDateToItsNewCallback() {
        val editor = openEditor(quick = false)
        val picked = mutableListOf<String>()
        // Each callback tags the date it receives with its name. The month arrives 0-based, hence
        // month + 1.
        fun callback(name: String) = object : CopyDateDialogHelper.CopyCallback {
            override fun onDateCopied(year: Int, month: Int, day: Int) {
                picked += "$name ${LocalDate.of(year, month + 1, day)}"
            }
        }
        val day = LocalDate.now().plusDays(2)
        val picker = CopyDateDialogHelper()
        // The first showing is cancelled before the second showing with another callback. Only the
        // second callback should receive the picked day.
        picker.showForDate(editor, day.year, day.monthValue - 1, day.dayOfMonth, null, callback("first"))
        idle()
        picker.dialog!!.findViewById<View>(R.id.dialog_cancel)!!.performClick()
        idle()
        picker.showForDate(editor, day.year, day.monthValue - 1, day.dayOfMonth, null, callback("second"))
        idle()
        tapDay(picker.dialog!!, day)
        confirm(picker.dialog!!)
        // One entry from "second" proves the reshown dialog reports to its new callback and not
        // the first.
        assertEquals(listOf("second $day"), picked)
    }

    @Test
    fun weeklyRepeatOnTwoWeekdaysShowsOnThoseDays() {
        val editor = openEditor(quick = false)
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText("Swim Qx7")
        // The first occurrence is tomorrow, and the second weekday is two days after it.
        val first = LocalDate.now().plusDays(1)
        tap(editor, DateFormatUtils.formatDateTime(editor, editor.editHelper().editEvent.start.time, showWeekDay = true))
        pickDate(first)
        val second = first.plusDays(2)

        tap(editor, editor.getString(R.string.general_repeat))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.repeat_weekly).performClick()
        idle()
        // The start's weekday is chosen already; the user adds the one two days later.
        val weekdays = dialog.findViewById<RecyclerView>(R.id.repeat_on_weekly_rv)
        // DayOfWeek counts Monday=1 to Sunday=7, while DateFormatSymbols indexes Sunday=1 to
        // Saturday=7. value % 7 + 1 maps Monday 1 to 2 and Sunday 7 to 1.
        val name = DateFormatSymbols.getInstance().shortWeekdays[second.dayOfWeek.value % 7 + 1]
        (0 until weekdays.childCount).map { weekdays.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.week_name).text == name }
            .performClick()
        confirm(dialog)
        val saved = save(editor)
        assertEquals("Swim Qx7", saved.title)

        // The calendar map is built over 14 days from the first occurrence, keyed the same way as
        // the date keys above.
        val from = first.year * 10000 + first.monthValue * 100 + first.dayOfMonth
        val last = first.plusDays(13)
        val map = EventDataCenter.getCalendarMap(from, last.year * 10000 + last.monthValue * 100 + last.dayOfMonth, addTask = false)
        val days = (0L until 14L).map { first.plusDays(it) }.filter { date ->
            map[date.year * 10000 + date.monthValue * 100 + date.dayOfMonth]?.schemes
                ?.any { (it.eventData as? EventBean)?.title == "Swim Qx7" } == true
        }
        // Over two weeks, the event must appear on exactly the two chosen weekdays each week. The
        // saved repeatWeeklyString is the failure message.
        assertEquals(saved.repeat?.repeatWeeklyString, listOf(first, second, first.plusDays(7), second.plusDays(7)), days)
    }

    @Test
    fun titleTypedBeforeTheAttendeesPageIsKept() {
        val editor = openEditor(quick = false)
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText("Board meeting Qx8")
        tap(editor, editor.getString(R.string.event_attendees))
        val attendees = shadowOf(app).nextStartedActivity
        assertEquals(AttendeesActivity::class.java.name, attendees.component?.className)
        // The attendees page's result returns one email under "attendees_emails". The title typed
        // earlier must be kept through the round trip.
        shadowOf(editor).receiveResult(attendees, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("attendees_emails", arrayListOf("ann@example.com")))
        idle()

        val saved = save(editor)
        assertEquals("Board meeting Qx8", saved.title)
        assertEquals(listOf("ann@example.com"), saved.attendees.emails.toList())
    }

    @Test
    fun newEventTakesTheDefaultReminderOfTheSettings() {
        SharedPrefUtils.setDefaultEventReminder(30)
        // A default of 30 minutes gives a single reminder of 30*60,000 = 1,800,000 ms before the
        // start.
        assertEquals(listOf(30 * 60_000L), save(openEditor(quick = true)).reminders!!.reminderTimes.toList())
        SharedPrefUtils.setDefaultEventReminder(-1)
        // A default of -1 gives a new event no reminder at all.
        assertFalse(save(openEditor(quick = true)).hasReminder)
    }

    @Test
    fun fullScreenAlarmRowTurnsTheAlarmOnForASavedEvent() {
        // Exact alarms are reported as allowed before the alarm row is turned on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val start = millis(LocalDate.now().plusDays(3).atTime(8, 0))
        // The event is stored directly with one reminder at offset 0, and is then reopened in the
        // editor for the alarm row.
        EventManagerApp.saveEvent(EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
            title = "Flight Qx9"
            enhance.setReminder(0L, false)
        })
        val editor = openStored("Flight Qx9")
        tap(editor, editor.getString(R.string.pro_full_screen_alarm))
        assertTrue(save(editor).hasAlarm)
    }

    /** A stored event in the editor, with the extras of the detail screen's Edit (full mode). */
    private fun openStored(title: String): EventEditActivity {
        // single() requires exactly one stored event with that title. The Qx-numbered titles keep
        // each one distinct.
        val event = EventRepository.getEvents().single { it.title == title }
        val intent = Intent(app, EventEditActivity::class.java)
            .putExtra("event_sync_id", event.syncId)
            .putExtra("group_sync_id", event.groupSyncId)
            .putExtra("event_date_click", event.startTime.time)
            .putExtra("event_edit_quick", false)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        idle()
        return editor
    }

    /** An hour-long event titled [title] stored from [start]. */
    private fun storeEvent(title: String, start: LocalDateTime) =
        EventManagerApp.saveEvent(EventBean("", 0L, 0, EventDateTime(millis(start), "UTC"), EventDateTime(millis(start.plusHours(1)), "UTC")).apply {
            this.title = title
        })

    /** The day list opened on [day]'s page. */
    private fun openDayList(day: LocalDate) = Robolectric.buildActivity(EventDayViewActivity::class.java,
        Intent(app, EventDayViewActivity::class.java).putExtra("event_time_create", millis(day.atTime(12, 0)))).setup().visible().also { idle() }

    /** The menu of the day list's row showing [title]: a long press on it. */
    private fun rowMenu(dayList: Activity, title: String): View {
        // The last node in traversal order with a long-press action and the title is taken. The
        // menu shows as a popup window whose content view is returned.
        nodes(dayList.window.decorView)
            .last { it.config.getOrNull(SemanticsActions.OnLongClick) != null && hasText(it, title) }
            .config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
        return shadowOf(app).latestPopupWindow.contentView
    }

    @Test
    fun aRepeatGivenToAnEventWithoutRemindersAddsNoDefaultOne() {
        // The default reminder is 30 minutes, but the stored event below has none. Giving it a
        // repeat must not bring that default in.
        SharedPrefUtils.setDefaultEventReminder(30)
        val start = millis(LocalDate.now().plusDays(4).atTime(8, 0))
        EventManagerApp.saveEvent(EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
            title = "Yoga Qx10"
        })
        val editor = openStored("Yoga Qx10")
        tap(editor, editor.getString(R.string.general_repeat))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.repeat_daily).performClick()
        idle()
        confirm(dialog)
        val saved = save(editor)
        assertTrue(saved.repeatValid)
        assertFalse(saved.hasReminder)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun quickSheetReminderButtonTogglesTheReminders() {
        val editor = openEditor(quick = true)
        // The quick sheet starts with a reminder, and one tap on its button turns the reminders
        // off.
        assertTrue(editor.editHelper().editEvent.hasReminder)
        tap(editor, editor.getString(R.string.general_reminder))
        val saved = save(editor)
        assertFalse(saved.hasReminder)
        assertEquals("the full-screen alarm stays off", 0, saved.screenLockStatus)
    }

    @Test
    fun widgetsCreateAtADayStartsTheEventThen() {
        // Welcome is marked finished before the app starts from the widget's saved intent.
        SharedPrefUtils.setWelcomeFinished(true)
        val at = millis(LocalDate.now().plusDays(5).atTime(15, 0))
        // Widget id 1 with the create action and a start time. The editor it opens must save that
        // time as the start.
        val tap = WidgetUtils.createWidgetPendingIntent(app, 1, WidgetMessageActivity.ACTION_CREATE_EVENT, at)
        val editor = AppStart.start(shadowOf(tap).savedIntent).activity as EventEditActivity
        assertEquals(at, save(editor).startTime.time)
    }

    @Test
    fun allDayShowsItsOwnReminderInTheReminderRows() {
        // A default of 30 minutes is set, and then all day is switched on, which resets the
        // reminders.
        SharedPrefUtils.setDefaultEventReminder(30)
        val editor = openEditor(quick = false)
        tap(editor, editor.getString(R.string.event_all_day))
        // The reminders are reset for an all-day event; the rows the user sees show the new ones.
        val event = editor.editHelper().editEvent
        val rows = editor.composeHost()!!.reminderView as RecyclerView
        // MeasureSpec 0 is UNSPECIFIED. Laying out at 1000 × 1000 gives the RecyclerView space to
        // bind its children, so the rows can be read.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        // Each row's text must equal the reminder text built for the same offset, in the order of
        // reminderTimes.
        assertEquals(
            event.reminders!!.reminderTimes.map { EventReminderHelper.getReminderText(editor, event.startTime.time, it, true, false, true) },
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.reminder_time).text.toString() }
        )
        // A row's delete mark is drawn beside its text and removes that reminder.
        val first = event.reminders!!.reminderTimes.min()
        val mark = rows.getChildAt(0).findViewById<ImageView>(R.id.reminder_delete)
        assertTrue(mark.drawable != null && mark.width > 0 && mark.height > 0)
        mark.performClick()
        idle()
        assertFalse(save(editor).reminders?.reminderTimes.orEmpty().contains(first))
    }

    @Test
    fun aPastEventPickedFromTheTitleHistoryGivesItsTimesOnTheNewDay() {
        val past = LocalDate.now().minusDays(3)
        // Hours away from the editor's own start (the next full hour): a put-back of that start must show.
        val time = LocalTime.of((LocalTime.now().hour + 6) % 24, 0)
        EventManagerApp.saveEvent(EventBean("", 0L, 0, EventDateTime(millis(past.atTime(time)), "UTC"), EventDateTime(millis(past.atTime(time).plusHours(1)), "UTC")).apply {
            title = "Pottery class Qx11"
        })
        val editor = openEditor(quick = false)
        // The editor's start day in the default zone. The picked history item must keep its time
        // of day but move to this day.
        val day = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(editor.editHelper().editEvent.startTime.time), ZoneId.systemDefault())
        val input = editor.viewHolder!!.findView(R.id.event_edit_input) as EditText
        input.requestFocus()
        // The lowercase partial title is typed into the focused title field. The history list then
        // offers the stored event, and row 0 is taken.
        input.setText("pottery class qx")
        idle()
        val list = editor.viewHolder!!.findView(R.id.event_history_template_list) as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        idle()
        val saved = save(editor)
        assertEquals("Pottery class Qx11", saved.title)
        assertEquals(millis(day.atTime(time)), saved.startTime.time)
        assertEquals(millis(day.atTime(time).plusHours(1)), saved.endTime.time)
    }

    @Test
    fun theDayListsMenuCopiesToSeveralDatesForAProUserAndDeletes() {
        val first = LocalDate.now().withDayOfMonth(1)
        storeEvent("Choir Qx12", first.atTime(8, 0))
        val dayList = openDayList(first)
        // Each call long-presses again, because a popup closes once one of its items is used.
        val menu = { rowMenu(dayList.get(), "Choir Qx12") }
        val copyDialog = {
            menu().findViewById<View>(R.id.tv_copy_multiple_dates).performClick()
            idle()
            ShadowDialog.getLatestDialog()
        }
        // Each item shows its word and is a finger high.
        val items = menu().let { m -> (0 until (m as ViewGroup).childCount).map { m.getChildAt(it) as TextView } }
        // The menu's items in their expected order, compared by their shown strings.
        assertEquals(listOf(R.string.general_delete, R.string.general_share, R.string.general_edit, R.string.copy_multiple_dates,
            R.string.general_copy, R.string.operation_move_next_day, R.string.operation_move_date).map { app.getString(it) },
            items.map { it.text.toString() })
        // Each item must be laid out and at least 48 dp tall.
        assertTrue(items.all { it.width > 0 && it.height >= DensityUtils.dpToPx(48) })
        // Copy to multiple dates sends an unpaid user to the pro page; back as pro, the dates to copy to are asked.
        items.single { it.id == R.id.tv_copy_multiple_dates }.performClick()
        val proPage = shadowOf(app).nextStartedActivity
        buyPro()
        shadowOf(dayList.get()).receiveResult(proPage, Activity.RESULT_OK, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val days = listOf(first.withDayOfMonth(10), first.withDayOfMonth(12))
        // Each day tapped in the copy dialog is added to the selection. With two days the confirm
        // label must show the count 2.
        days.forEach { tapDay(dialog, it) }
        assertEquals(app.getString(R.string.copy_date_count, app.getString(R.string.general_copy), 2),
            dialog.findViewById<TextView>(R.id.dialog_confirm).text.toString())
        confirm(dialog)
        // With the month scrolling vertically (the setting's row), the dialog's month picks a tapped day too.
        Robolectric.buildActivity(SettingActivityScrollingDirection::class.java).setup()
            .apply { get().run { onItemClick(findItemByKey("verticalScroll")!!, 0) } }.pause().stop().destroy()
        copyDialog().let {
            tapDay(it, first.withDayOfMonth(15))
            assertEquals(app.getString(R.string.copy_date_count, app.getString(R.string.general_copy), 1),
                it.findViewById<TextView>(R.id.dialog_confirm).text.toString())
        }
        // Delete takes the event off its day.
        menu().findViewById<View>(R.id.tv_delete).performClick()
        idle()
        dayList.pause().stop().destroy()
        // Finds the event's scheme on a single day key, or null when the event is not on that day.
        val choirOn = { date: LocalDate ->
            val key = date.year * 10000 + date.monthValue * 100 + date.dayOfMonth
            EventDataCenter.getCalendarMap(key, key, addTask = false)[key]?.schemes
                ?.firstOrNull { (it.eventData as? EventBean)?.title == "Choir Qx12" }
        }
        // After the delete, the first day no longer holds the event. The copies on the 10th and
        // 12th must appear, which waitFor allows time for.
        assertEquals(null, choirOn(first))
        days.forEach { assertNotNull(it.toString(), waitFor { choirOn(it) }) }
    }

    @Test
    fun theDayListsShareSharesTheEventsSelectedThroughItsPanel() {
        val day = LocalDate.now().withDayOfMonth(2)
        // Three events at 08:00, 10:00 and 14:00 on the 2nd of the month.
        listOf("Tea Qx13" to 8, "Walk Qx13" to 10, "Bake Qx13" to 14).forEach { (title, hour) -> storeEvent(title, day.atTime(hour, 0)) }
        val dayList = openDayList(day).get()
        val menu = { title: String -> rowMenu(dayList, title) }
        // Share on one event, a tap on a second, then the panel's Share: the share page has those two.
        menu("Tea Qx13").findViewById<View>(R.id.tv_share_text).performClick()
        idle()
        tap(dayList, "Walk Qx13")
        dayList.findViewById<View>(R.id.day_view_share).performClick()
        val page = Robolectric.buildActivity(MutableShareActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val texts = ViewDump.texts(page.window.decorView)
        // The page must contain the two selected titles and not the third. The dumped texts are
        // the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("Tea Qx13", "Walk Qx13")) && "Bake Qx13" !in texts)
        // Closing the panel ends the selection: a long press shows the menu again.
        dayList.findViewById<View>(R.id.day_view_share_close).performClick()
        idle()
        assertEquals(View.GONE, dayList.findViewById<View>(R.id.day_view_share_panel).visibility)
        // Once the panel is closed, a long press brings back the normal menu with its Share item
        // visible.
        assertEquals(View.VISIBLE, menu("Bake Qx13").findViewById<View>(R.id.tv_share_text).visibility)
    }

    @Test
    fun theDayListShowsWhatItsMenuDeletedEditedAndCopied() {
        val day = LocalDate.now().withDayOfMonth(2)
        listOf("Bake Qx21", "Swim Qx22", "Read Qx23").forEachIndexed { i, title -> storeEvent(title, day.atTime(8 + i, 0)) }
        val dayList = openDayList(day)
        // The Compose text of every node whose joined text contains "Qx2", which picks out only
        // these three titles, in display order.
        val rows = { nodes(dayList.get().window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }.filter { "Qx2" in it } }
        // A long press on the event's row, then an item of its menu.
        val menu = { title: String, item: Int ->
            rowMenu(dayList.get(), title).findViewById<View>(item).performClick()
            idle()
        }
        // The editor the menu opened, saved (under a new title if given), and back to the day list.
        val saveInEditor = { title: String? ->
            dayList.pause()
            val editor = Robolectric.buildActivity(EventEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            idle()
            title?.let { (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText(it) }
            save(editor)
            dayList.resume()
            idle()
        }
        menu("Bake Qx21", R.id.tv_delete)
        // Delete removes the row at once.
        assertEquals(listOf("Swim Qx22", "Read Qx23"), rows())
        menu("Swim Qx22", R.id.tv_edit)
        saveInEditor("Swimming Qx22")
        // Edit keeps the row in place under its new title.
        assertEquals(listOf("Swimming Qx22", "Read Qx23"), rows())
        menu("Read Qx23", R.id.tv_copy)
        saveInEditor(null)
        // Copy adds a second row with the same title.
        assertEquals(listOf("Swimming Qx22", "Read Qx23", "Read Qx23"), rows())
    }

    @Test
    fun theDayListsMoveToADateTakesTheMonthFromTheWheelThenTheDay() {
        val first = LocalDate.now().withDayOfMonth(1)
        storeEvent("Recital Qx13", first.atTime(8, 0))
        val dayList = openDayList(first)
        /** The event's menu (a long press on its row), Move to a date, then Confirm on the month wheel it opens on. */
        val moveDialog = {
            rowMenu(dayList.get(), "Recital Qx13").findViewById<View>(R.id.tv_move_date).performClick()
            idle()
            ShadowDialog.getLatestDialog().also { confirm(it) }
        }
        val start = { EventRepository.getEvents().single { it.title == "Recital Qx13" }.startTime.time }
        val day = first.withDayOfMonth(20)
        // The wheel's Confirm shows the month's days; Cancel there moves nothing.
        moveDialog().let {
            assertTrue(it.isShowing)
            tapDay(it, day)
            it.findViewById<View>(R.id.dialog_cancel).performClick()
            idle()
        }
        assertEquals(millis(first.atTime(8, 0)), start())
        moveDialog()
        pickDate(day)
        assertEquals(app.getString(R.string.toast_date_changed), ShadowToast.getTextOfLatestToast())
        // After a day is picked and confirmed, a toast reports the change, and the start moves to
        // 08:00 on the 20th.
        assertEquals(millis(day.atTime(8, 0)), start())
        dayList.pause().stop().destroy()
    }

    @Test
    fun theCustomReminderNamesTheMomentItGoesOffAsTheWheelsTurn() {
        // An event on Friday 18 December 2037 at 15:00; its reminder row, then Customize.
        val intent = Intent(app, EventEditActivity::class.java).putExtra("event_edit_quick", false)
            .putExtra("event_time_create", millis(LocalDateTime.of(2037, 12, 18, 15, 0)))
        // The reminder row is tapped by its recorded bounds. The list is then scrolled to its last
        // item, so the Customize row is bound and can be clicked.
        tapRow(Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().visible().get(), R.id.event_edit_reminder_area)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_recyclerview)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }
            .last { app.getString(R.string.general_customize) in ViewDump.texts(it) }.performClick()
        idle()
        val custom = ShadowDialog.getLatestDialog()
        /** The summary names that moment on Friday 18 December (its year shown in another year). */
        fun names(time: String) = custom.findViewById<TextView>(R.id.dialog_time_show).text.toString()
            .let { assertTrue(it, Regex("Fri, Dec 18\\D.*\\b$time\\WPM").matches(it)) }
        /** A finger drags the wheel until the row showing [text] is on its centre line, and lets go. */
        fun turn(wheelId: Int, text: String) {
            val wheel = custom.findViewById<RecyclerView>(wheelId)
            val row = (0 until wheel.childCount).map { wheel.getChildAt(it) }.first { ViewDump.texts(it) == listOf(text) }
            // The first move goes one pixel past the touch slop, so the wheel starts a drag, with
            // all later moves measured from that point.
            val y = wheel.height / 2f + ViewConfiguration.get(app).scaledTouchSlop + 1
            val finger = listOf(MotionEvent.ACTION_DOWN to wheel.height / 2f, MotionEvent.ACTION_MOVE to y,
                MotionEvent.ACTION_MOVE to y - (row.top + row.bottom - wheel.height) / 2f, MotionEvent.ACTION_UP to y - (row.top + row.bottom - wheel.height) / 2f)
            // The four events use one x and are 500 ms apart.
            finger.forEachIndexed { i, (action, at) -> wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 500L, action, wheel.width / 2f, at, 0)) }
            idle()
        }
        // At open the number wheel's centre line shows the selected 1 (1 minute before).
        assertEquals(listOf("1"), ViewDump.texts(custom.findViewById<WheelPickerView>(R.id.dialog_rv_number).findCenterView()))
        // An offset of 1 minute before 15:00 names 2:59 PM.
        names("2:59")
        turn(R.id.dialog_rv_time, app.getString(R.string.general_hours).lowercase(java.util.Locale.ROOT))
        // Switching the unit wheel to hours with the number at 1 names 2:00 PM.
        names("2:00")
        turn(R.id.dialog_rv_number, "2")
        // A number of 2 hours names 1:00 PM. Turning back to 1 names 2:00 PM again.
        names("1:00")
        turn(R.id.dialog_rv_number, "1")
        names("2:00")
    }

    companion object {
        /**
         * Used both in the purchase JSON built by buyPro and as the key tearDown removes from the
         * product cache.
         */
        const val ORDER_ID = "GPA.event-editor-test"
    }
}
