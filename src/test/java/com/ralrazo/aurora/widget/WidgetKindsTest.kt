/*
 * Drives the real widget providers and their RemoteViewsService factories in Robolectric, with
 * TestDatabase opened before and closed after each test. Widgets are placed by binding ids in the
 * shadow AppWidgetManager, updates come from calling providers directly, and the views recorded
 * for an id, or the rows a factory builds, are inflated and flattened to text to look for saved
 * items. Tests that change shared state, such as the week widgets' date state, an agenda style,
 * the default zone, the locale or the first weekday, put it back in finally blocks.
 */
package com.ralrazo.aurora.widget

import com.ralrazo.aurora.ComposeFrames
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RemoteViewsService
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Every widget kind the manifest declares draws today's items into its placed widget, and a
 * changed event redraws the widgets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WidgetKindsTest {

    /**
     * Getters, so each use reads the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(app)

    @Before
    fun setUp() {
        ComposeFrames.resume()
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TestDatabase.close()
    }

    /**
     * Today at 12:00 in the current default zone, seconds and milliseconds taken from now; it is
     * recomputed on each read, so it follows a changed zone.
     */
    private val noon: Long
        get() = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }.timeInMillis

    /**
     * Saves a one-hour event tagged with the default zone's id, so widget code that splits time
     * into local days puts it on the expected date.
     */
    private fun saveEvent(title: String, start: Long = noon, countDown: Boolean = false) {
        val zone = TimeZone.getDefault().id
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, zone), EventDateTime(start + 3_600_000L, zone)).apply {
                this.title = title
                this.countDown = countDown
            }
        )
    }

    /** The texts a widget shows, with the rows its list builds in place. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ListView -> view.adapter?.let { adapter ->
            (0 until adapter.count).flatMap { texts(adapter.getView(it, null, view)) }
        }.orEmpty()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eachWidgetKindDrawsTodaysItems() {
        // Early, so that it is among the few a month cell shows even when other tests left events today.
        saveEvent("Kinds dentist", noon - 6 * 3_600_000L)
        // A task due today at noon, for the task widget.
        TaskManagerApp.addTask(TaskBean("", 0L, dueDateTime = noon, title = "Kinds stamps"), null)
        // A memo with a single text block; its title is what the note widget must show.
        val memo = MemoEntity("Kinds shopping", listOf(DiaryBodyText().apply { content = "milk" }))
        MemoManager.updateMemo(memo)

        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        // The kinds are whichever receivers answer the update broadcast, so a newly declared
        // widget is covered without changing the test.
        val kinds = app.packageManager.queryBroadcastReceivers(update, 0).map { it.activityInfo.name }
        // Each kind gets id 9100 plus its index in receiver order, below the 9200 to 9500 ids the
        // other tests bind.
        val ids = kinds.withIndex().associate { (i, name) ->
            shadowOf(manager).bindAppWidgetId(9100 + i, ComponentName(app, name))
            name to 9100 + i
        }
        // The note widget shows the memo picked for it.
        val memoWidget = ids.getValue(CalendarSingleMemoWidget::class.java.name)
        // Points the note widget's id at the memo's sync id in the shared single-memo setting; the
        // entry is removed once the drawn widgets are checked.
        val memoSetting = WidgetSettingInfoManager.instance.getWidgetSettingInfo(WidgetSettingInfo.TYPE_SINGLE_MEMO)
        memoSetting.memoAppWidgetIdMap[memoWidget] = memo.memoSyncId
        // Each provider is built by reflection through its no-arg constructor and given an update
        // intent aimed at its own class.
        for (name in kinds) {
            (Class.forName(name).getDeclaredConstructor().newInstance() as AppWidgetProvider)
                .onReceive(app, Intent(update).setClassName(app, name))
        }
        // Runs what the providers posted, so their views are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        for (name in kinds) {
            // Every bound id must have recorded views, meaning every provider updated its own
            // widget.
            assertNotNull(name, shadowOf(manager).getViewFor(ids.getValue(name)))
        }
        // Inflates the views recorded for one kind's id and flattens them to text.
        val shown = { kind: Class<*> -> texts(shadowOf(manager).getViewFor(ids.getValue(kind.name))) }
        assertTrue("Kinds dentist" in shown(CalendarMonthWidget::class.java))
        assertTrue("Kinds stamps" in shown(CalendarTaskWidget::class.java))
        assertTrue("Kinds shopping" in shown(CalendarSingleMemoWidget::class.java))
        memoSetting.memoAppWidgetIdMap.remove(memoWidget)

        // The day kinds' rows come from their RemoteViewsService, as the launcher asks for them.
        val rows = { service: Class<out RemoteViewsService>, kind: Class<*> ->
            val factory = Robolectric.buildService(service).create().get()
                .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids.getValue(kind.name)))
            factory.onDataSetChanged()
            (0 until factory.count).mapNotNull { factory.getViewAt(it) }.flatMap { texts(it.apply(app, FrameLayout(app))) }
        }
        // Each service is created and asked for a factory for its kind's bound id;
        // onDataSetChanged is called before count and getViewAt, as the launcher does, and
        // positions with no view are skipped.
        assertTrue("Kinds dentist" in rows(WidgetDayService::class.java, CalendarDayWidget::class.java))
        assertTrue("Kinds dentist" in rows(WidgetDayProService::class.java, CalendarDayProWidget::class.java))
        assertTrue("Kinds dentist" in rows(WidgetDayPro2Service::class.java, CalendarDayPro2Widget::class.java))
        assertTrue("Kinds dentist" in rows(WidgetDayBoardService::class.java, CalendarDayBoardWidget::class.java))
        assertTrue("Kinds dentist" in rows(WidgetAgendaService::class.java, CalendarAgendaWidget::class.java))
        // The month plan lists the day picked in its grid, today until one is picked.
        assertTrue("Kinds dentist" in rows(WidgetMonthPlanService::class.java, CalendarMonthPlanWidget::class.java))
    }

    @Test
    fun theWeekWidgetsTitleEndsOnTheWeeksLastDay() {
        shadowOf(manager).bindAppWidgetId(9400, ComponentName(app, CalendarWeekWidget::class.java))
        // Draws every bound week widget; the title is then read from the views recorded for id
        // 9400.
        CalendarWeekWidget().updateAllWidgets(app)
        val title = shadowOf(manager).getViewFor(9400).findViewById<TextView>(R.id.widget_title).text.toString()
        // The week's last day is six days after getWeekStartTime; \b makes the number match only
        // as a whole word, so 3 cannot match inside 13.
        val lastDay = Calendar.getInstance().apply {
            timeInMillis = CalendarWeekWidget.getWeekStartTime()
            add(Calendar.DAY_OF_MONTH, 6)
        }.get(Calendar.DAY_OF_MONTH)
        assertTrue(title, Regex("\\b$lastDay\\b").containsMatchIn(title))
    }

    @Test
    fun theProWeekWidgetMovesToTheNewWeekOnItsNextUpdate() {
        // Shared date state of the week widgets; its private dayMillis is moved seven days back by
        // reflection so that it looks stale.
        val state = CalendarWeekWidget.getDateState()
        // As if the week widgets were last drawn a week ago and only the pro one is placed.
        WidgetDateState::class.java.getDeclaredField("dayMillis").apply { isAccessible = true }
            .setLong(state, state.dayMillis - 7 * DateUtils.DAY_IN_MILLIS)
        try {
            shadowOf(manager).bindAppWidgetId(9450, ComponentName(app, CalendarWeekProWidget::class.java))
            CalendarWeekProWidget().updateAllWidgets(app)
            val title = shadowOf(manager).getViewFor(9450).findViewById<TextView>(R.id.widget_title).text.toString()
            val lastDay = Calendar.getInstance().apply {
                // Days left to the week's end: with Sunday (1) as first day and today Wednesday
                // (4), (4 - 1 + 7) % 7 = 3 days in, so 6 - 3 = 3 days ahead, Saturday.
                add(Calendar.DAY_OF_MONTH, 6 - (get(Calendar.DAY_OF_WEEK) - SharedPrefUtils.getFirstDayOfWeek() + 7) % 7)
            }.get(Calendar.DAY_OF_MONTH)
            assertTrue(title, Regex("\\b$lastDay\\b").containsMatchIn(title))
        } finally {
            // Runs even when an assertion fails, so later tests see the state refreshed.
            state.refresh()
        }
    }

    @Test
    fun aChangedEventRedrawsThePlacedWidgets() {
        shadowOf(manager).bindAppWidgetId(9200, ComponentName(app, CalendarDayWidget::class.java))
        // Binding alone records no views; they appear only once the widget is updated.
        assertNull(shadowOf(manager).getViewFor(9200))
        // Updates within a second of the last one are dropped; earlier tests may have sent one.
        WidgetUtils.clearCache()

        saveEvent("Kinds haircut")
        // Runs what saving the event posted, which must include an update of the placed day
        // widget.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(shadowOf(manager).getViewFor(9200))
    }

    @Test
    fun aWidgetSetToAStyleDrawsTodaysEvents() {
        saveEvent("Kinds styled dentist")
        val settings = WidgetSettingInfoManager.instance
        // The shared agenda setting; its previous style is saved here and written back in finally.
        val setting = settings.getWidgetSettingInfo(WidgetSettingInfo.TYPE_AGENDA)
        val before = setting.widgetStyleId
        // The gallery keeps the picked style in the widget's setting (WidgetActivity).
        setting.widgetStyleId = "agenda_cat"
        settings.saveSettingInfo(setting)
        try {
            shadowOf(manager).bindAppWidgetId(9300, ComponentName(app, CalendarAgendaWidget::class.java))
            // The intent names no widget ids, so the provider has to find the bound id itself.
            CalendarAgendaWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))

            val widget = shadowOf(manager).getViewFor(9300)
            // The styled layout must still fill the title and list views.
            assertEquals(app.getString(R.string.general_agenda), widget.findViewById<TextView>(R.id.widget_title).text)
            assertNotNull(widget.findViewById<ListView>(R.id.widget_listView))
            val factory = Robolectric.buildService(WidgetAgendaService::class.java).create().get()
                .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9300))
            factory.onDataSetChanged()
            val rows = (0 until factory.count).flatMap { texts(factory.getViewAt(it).apply(app, FrameLayout(app))) }
            assertTrue("Kinds styled dentist" in rows)
        } finally {
            setting.widgetStyleId = before
            settings.saveSettingInfo(setting)
        }
    }

    @Test
    fun theAgendaWidgetsEventTimeTakesTheLabelsColour() {
        saveEvent("Kinds contrast dentist")
        shadowOf(manager).bindAppWidgetId(9500, ComponentName(app, CalendarAgendaWidget::class.java))
        val factory = Robolectric.buildService(WidgetAgendaService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9500))
        factory.onDataSetChanged()
        val row = (0 until factory.count).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
            .first { "Kinds contrast dentist" in texts(it) }
        val setting = WidgetSettingInfoManager.instance.getWidgetSettingInfo(WidgetSettingInfo.TYPE_AGENDA)
        val labels = TaskItemConfig(setting, 0).textColor
        val time = row.findViewById<TextView>(R.id.tv_event_date).currentTextColor
        // Masking with 0xFFFFFF keeps only RGB, so a time drawn in the label colour at another
        // opacity still passes.
        assertEquals(labels and 0xFFFFFF, time and 0xFFFFFF)
    }

    @Test
    fun aCountdownRowDrawnAgainKeepsItsPastLabel() {
        // Starts two days before today's noon, so the countdown event is in the past.
        saveEvent("Kinds reunion", noon - 2 * 86_400_000L, countDown = true)
        // No widget id and no onDataSetChanged call: position 0 must be built from the saved
        // events alone.
        val factory = Robolectric.buildService(WidgetCountdownService::class.java).create().get().onGetViewFactory(Intent())
        // The first build is discarded; the check is made on the second build of the same
        // position.
        factory.getViewAt(0)
        // The launcher draws the row again after a scroll.
        val label = factory.getViewAt(0)!!.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.text_event_type)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(app.getString(R.string.general_past), label.text.toString())
    }

    @Test
    fun aCountdownAcrossAClockChangeCountsWholeDays() {
        val zone = TimeZone.getDefault()
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }
        val to = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 30) }
        // Clocks go an hour forward two days from now, so the fifth day ahead starts 119 hours after today.
        TimeZone.setDefault(SimpleTimeZone(0, "Dst", from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH], 0, 7_200_000,
            to[Calendar.MONTH], to[Calendar.DAY_OF_MONTH], 0, 7_200_000))
        // Tells the app about the new default zone before the event is saved.
        MainApplication.instance!!.updateTimeZone(false)
        try {
            // Noon five days ahead; 119 hours split into 24-hour blocks gives only 4 whole days,
            // so 5 D shows that calendar days are counted.
            saveEvent("Kinds concert", Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 5); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis, countDown = true)
            val row = Robolectric.buildService(WidgetCountdownService::class.java).create().get()
                .onGetViewFactory(Intent()).getViewAt(0)!!.apply(app, FrameLayout(app))
            assertEquals("5 D", row.findViewById<TextView>(R.id.text_event_day).text.toString())
        } finally {
            // The zone, the app's view of it and EventDateTime's cache are all put back, so later
            // tests do not run in the Dst zone.
            TimeZone.setDefault(zone)
            MainApplication.instance!!.updateTimeZone(false)
            EventDateTime.clearCache()
        }
    }

    @Test
    fun theWeekGridHeaderNamesTodaysWeekday() {
        val locale = Locale.getDefault()
        val weekStart = SharedPrefUtils.getFirstDayOfWeek()
        val today = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        // The week starts on the locale's first day, which is not today, so today is inside it.
        Locale.setDefault(if (today == Calendar.SUNDAY) Locale.FRANCE else Locale.US)
        try {
            // The first-weekday setting follows the new locale's Calendar; the old value is
            // written back in finally.
            SharedPrefUtils.setFirstDayOfWeek(Calendar.getInstance().firstDayOfWeek)
            // The header is the factory's first row, built without a widget id.
            val header = Robolectric.buildService(WidgetWeekProService::class.java).create().get()
                .onGetViewFactory(Intent()).getViewAt(0)!!.apply(app, FrameLayout(app))
            // DAY_OF_WEEK runs from 1 for Sunday while the list index starts at 0, hence today -
            // 1; Tuesday (3) reads index 2, so the names must begin at Sunday.
            assertEquals(CalendarUtils.getWeekdayNames()[today - 1], header.findViewById<TextView>(R.id.item_week_pro_week).text.toString())
        } finally {
            Locale.setDefault(locale)
            SharedPrefUtils.setFirstDayOfWeek(weekStart)
        }
    }
}
