/*
 * Drives the app's Outlook sync end to end under Robolectric: each test puts events on a local
 * Graph server, starts a sync through OutlookManager.autoSync or the account page's Sync now
 * button, and then polls the calendar map, the Outlook event table and the server's recorded
 * requests until the expected state appears. setUp points the Graph root at the local server,
 * refreshes the network state, signs the test account into the local MSAL client and clears the
 * cached account list; tearDown takes these apart again and closes the server last. A random key
 * is added to every id and title, so rows an earlier test left in the shared database don't match
 * another test's filters. Two tests work on OutlookEvent equality and OutlookAuthManager directly
 * instead of running a sync.
 */
package com.ralrazo.aurora.database.outlook

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import calendar.agenda.calendarplanner.agendaplanner.R
import com.google.gson.JsonParser
import com.microsoft.identity.client.IAccount
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.helper.EventOptHelper
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import outlook.auth.OutlookAuthManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Outlook sync against the Graph endpoints on a loopback port: a signed-in account's events
 * come into the calendar, events made or renamed in the app go up and show once (those saved offline at the
 * next sync), renames on the server come in at "Sync now", and signing out removes the account's events.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OutlookSyncTest {
    /**
     * Eight characters of a random UUID, put into every account, group, calendar, event id and
     * title, so one test's rows can be told apart from rows any earlier test left behind.
     */
    private val key = UUID.randomUUID().toString().take(8)
    private val msal = LocalMsalClient()
    /**
     * This id is the one setUp signs in, the one the account page receives as micro_account_id,
     * and the one tearDown removes.
     */
    private val account = LocalMsalClient.Account("account-$key", "user-$key@outlook.test")
    /**
     * These group and calendar ids are the ones the tests later look up with
     * OutlookManager.getCalendar after a sync and expect to see in the upload path.
     */
    private val server = LocalGraphServer("group-$key", "calendar-$key")

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Stored before any sync runs, so the sync's Graph requests reach the local server, whose
        // requests and events the tests then inspect.
        SharedPrefUtils.putString("graph_api_root", server.root)
        // Reads the connection state again from the shadow ConnectivityManager; the offline test
        // makes the same call each time it changes the active network.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        msal.signIn(account)
        OutlookAuthManager.setClientApp(msal.client)
        // Clears any account list cached by an earlier test; syncNow later reads the accounts back
        // through getAccounts and expects this test's account among them.
        OutlookAuthManager.setAccounts(null)
    }

    @After
    fun tearDown() {
        // The account and the client are removed only after this, and the server is closed last,
        // after everything that could still send it requests has been taken down.
        OutlookManager.stopTimer()
        OutlookManager.removeAccount(account.id)
        OutlookAuthManager.setClientApp(null)
        OutlookAuthManager.setAccounts(null)
        server.close()
    }

    /** Two days from now at 09:00 UTC, and its day code in the device's zone. */
    private val start: Long = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // For example, at any time on the 10th in UTC this gives the 12th at 09:00:00.000 UTC, so
        // the event is always in the future and the hour offsets used below stay on the same UTC
        // day.
        add(Calendar.DATE, 2); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    /**
     * Formatted in the default zone and read as an int of the form year * 10000 + month * 100 +
     * day; titlesOnDay reads the calendar map at this single key.
     */
    private val dayCode = SimpleDateFormat("yyyyMMdd", Locale.US).format(start).toInt()

    /**
     * Reads one day's entry from the calendar map, without tasks, and gives its scheme titles in
     * the map's order; a day with no entry gives an empty list, so polls can start before the sync
     * has written anything.
     */
    private fun titlesOnDay(): List<String> =
        EventDataCenter.getCalendarMap(dayCode, dayCode, addTask = false)[dayCode]
            ?.schemes?.map { (it.eventData as EventBean).title }.orEmpty()

    /**
     * Formats a time as date-time text in UTC with no zone suffix; the server events and the
     * recurrence startDate (its first ten characters, the date alone) are built from it.
     */
    private fun utc(millis: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

    /** The Outlook account page (calendars page, account row). */
    private fun accountPage(): SettingCalendarsActivityAccount {
        // The extras name the account the page shows; setup() brings the activity to resumed, so
        // its buttons can be clicked right away.
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAccount::class.java)
            .putExtra("account_type", 3).putExtra("micro_account_id", account.id)
        return Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, intent).setup().get()
    }

    /** The account page's "Sync now", once no sync of the account runs, until its progress hides. */
    private fun syncNow() {
        // The lock is looked up from the cached account list, which an earlier sync has to have
        // filled; single throws if the account is missing or listed twice.
        val lock = OutlookCalendarHelper.getAccountMutex(OutlookAuthManager.getAccounts()!!.single { it.id == account.id })
        // Waits until no sync of this account holds the lock, so the click below starts a new sync
        // and doesn't meet one still running from autoSync.
        waitFor { true.takeIf { !lock.isRunning() } }
        val page = accountPage()
        page.findViewById<View>(R.id.account_sync).performClick()
        // The progress layout shows while Sync now runs, so once it is no longer visible the
        // titles read afterwards come from the finished sync.
        waitFor { true.takeIf { page.findViewById<View>(R.id.progress_layout).visibility != View.VISIBLE } }
    }

    @Test
    fun accountEventsComeInAndEventsMadeInTheAppGoUpAndShowOnce() {
        // One server event of 30 minutes (1_800_000 ms) at the start time.
        server.addEvent("remote-$key", "Standup $key", utc(start), utc(start + 1_800_000))

        // What the app does when an activity is created (ActivityTracker): sync the accounts due.
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)

        // The lambda gives null until the title appears, so a sync that never brings the event in
        // fails this assertion.
        assertNotNull("the Outlook event shows on its day", waitFor { titlesOnDay().find { it == "Standup $key" } })

        // The calendar exists only after the sync above has brought it in, which is why it is
        // looked up here and not in setUp.
        val calendar = OutlookManager.getCalendar("calendar-$key")!!
        val made = listOf("Lunch $key", "Dinner $key")
        made.forEachIndexed { i, title ->
            val hours = 3 + 5 * i
            val bean = EventBean("", 0L, 0, EventDateTime(start + hours * 3_600_000L, "UTC"), EventDateTime(start + (hours + 1) * 3_600_000L, "UTC"))
                .apply { this.title = title }
            EventOptHelper.addEvent(RuntimeEnvironment.getApplication(), bean, calendar)
        }

        // Waits for exactly two POSTs; a third, such as an event sent twice, would keep the size
        // from settling at 2, and the wait would end in null.
        val posts = waitFor { server.requests.filter { it.method == "POST" }.takeIf { it.size == 2 } }
        // Both creates go to the events collection of the calendar they were added to.
        assertTrue(posts!!.all { it.path == "/me/calendars/calendar-$key/events" })
        // Each takes the server's id; its saved row is written just before the calendar shows it under that id.
        val rows = waitFor {
            // The rows that count are the two made here whose id has already been replaced by a
            // server id starting with created-.
            AppDatabase.getInstance().getOutlookEventDao().getAll().filterIsInstance<OutlookEvent>()
                .filter { it.subject in made && it.eventId.startsWith("created-") }.takeIf { it.size == 2 }
        }
        assertNotNull("the uploaded events take the server's ids", rows)
        assertTrue("and are stored as uploaded", rows!!.all { it.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_NONE })
        // Creating the two events and taking their server ids sends no update request.
        assertTrue("with no update sent", server.requests.none { it.method == "PATCH" })
        // Waits until the day lists the two once each, in the order made, before the equality
        // check below runs.
        waitFor { true.takeIf { titlesOnDay().filter { it in made } == made } }
        assertEquals("each shows once on its day", made, titlesOnDay().filter { it in made })
        // Compared sorted, so the assertion doesn't depend on the order the server stored them in.
        assertEquals("and once on the server", made.sorted(), server.events.map { it["subject"].asString }.filter { it in made }.sorted())

        // Renames Lunch directly in the server's JSON, with no request from the app, so only the
        // next sync can bring the new subject in.
        server.events.single { it["subject"].asString == "Lunch $key" }.addProperty("subject", "Lunch $key (moved)")
        syncNow()
        // syncNow returns only after the progress hides, so this check reads the synced state
        // without waiting again.
        assertTrue("a rename on the server comes in at Sync now", "Lunch $key (moved)" in titlesOnDay())
    }

    @Test
    fun anEventRenamedInTheEditorShowsItsNewTitleAndGoesUp() {
        server.addEvent("remote-$key", "Team retro $key", utc(start), utc(start + 1_800_000))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        // The stored event supplies the sync ids and the start time the editor is opened with.
        val event = waitFor { EventRepository.getEvents().find { it.title == "Team retro $key" } }!!

        // The detail screen's Edit: the editor on the stored event, a new title, Done.
        val intent = Intent(RuntimeEnvironment.getApplication(), EventEditActivity::class.java)
            .putExtra("event_sync_id", event.syncId).putExtra("group_sync_id", event.groupSyncId)
            .putExtra("event_date_click", event.startTime.time).putExtra("event_edit_quick", false)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        // Idling the main looper lets the editor finish loading the stored event before the title
        // field is changed.
        shadowOf(Looper.getMainLooper()).idle()
        (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText("Team retro $key (room 4)")
        editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
        // Runs what Done posted to the main thread, so the calendar is read after the save has
        // been handled.
        shadowOf(Looper.getMainLooper()).idle()
        val renamed = listOf("Team retro $key (room 4)")
        // Read without waiting: the new title has to show locally right away, before any upload
        // finishes.
        assertEquals("the new title shows at once", renamed, titlesOnDay().filter { it.startsWith("Team retro $key") })

        assertNotNull("the edit is on the server", waitFor { server.events.find { it["subject"].asString == renamed[0] } })
        // The event keeps the server's id after an edit; it counts as sent once its upload status
        // is back to OUTLOOK_UPLOAD_NONE.
        assertNotNull("and no longer pending", waitFor { OutlookManager.getEventById("remote-$key")?.takeIf { it.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_NONE } })
        syncNow()
        // After a full sync, the server copy must neither bring the old title back nor add a
        // second entry.
        assertEquals("and still after Sync now", renamed, titlesOnDay().filter { it.startsWith("Team retro $key") })
    }

    @Test
    fun eventsMadeAndRenamedOfflineGoUpAtSyncNow() {
        server.addEvent("remote-$key", "Planning $key", utc(start), utc(start + 1_800_000))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        val event = waitFor { EventRepository.getEvents().find { it.title == "Planning $key" } }!!

        // Offline, an event made and one renamed in the Outlook calendar stay on the phone.
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The active network is kept so it can be put back after the offline steps.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        // With no active network and the state read again, both changes below are made while the
        // app sees itself as offline.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        val calendar = OutlookManager.getCalendar("calendar-$key")!!
        // One hour, starting an hour after start.
        val made = EventBean("", 0L, 0, EventDateTime(start + 3_600_000L, "UTC"), EventDateTime(start + 7_200_000L, "UTC"))
        EventOptHelper.addEvent(RuntimeEnvironment.getApplication(), made.apply { title = "Offline $key" }, calendar)
        // The stored event is renamed in place and saved to the same Outlook calendar while
        // offline.
        EventOptHelper.updateEvent(RuntimeEnvironment.getApplication(), event.apply { title = "Planning $key (moved)" }, calendar)

        // Back online, Sync now (the start's sync runs the same syncOutlook) uploads both.
        connectivity.setActiveNetworkInfo(network)
        // Read again so the restored network is known before Sync now runs.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        syncNow()
        val subjects = listOf("Offline $key", "Planning $key (moved)")
        // containsAll leaves room for any other events the server holds.
        assertNotNull("both are on the server", waitFor { true.takeIf { server.events.map { it["subject"].asString }.containsAll(subjects) } })
        assertNotNull("and stored as uploaded", waitFor {
            AppDatabase.getInstance().getOutlookEventDao().getAll().filterIsInstance<OutlookEvent>()
                .filter { it.subject in subjects && it.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_NONE }.takeIf { it.size == 2 }
        })
    }

    @Test
    fun aRepeatMadeInTheAppThatEndsAfterFiveTimesGoesUpWithItsIntervalAndCount() {
        // No server event is seeded here; the sync runs only so the calendar exists, and the next
        // line waits for it.
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        val calendar = waitFor { OutlookManager.getCalendar("calendar-$key") }!!
        val bean = EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
            title = "Yoga $key"
            // Daily, every second day, ending after five occurrences.
            repeat = EventRepeat().apply {
                repeatType = EventRepeat.TYPE_DAILY
                intervalCount = 2
                endType = EventRepeat.TYPE_END_COUNTS
                endCounts = 5
            }
        }
        EventOptHelper.addEvent(RuntimeEnvironment.getApplication(), bean, calendar)

        // The first POST is the create, and its JSON body carries the recurrence built from this
        // EventRepeat.
        val post = waitFor { server.requests.find { it.method == "POST" } }!!
        val recurrence = JsonParser.parseString(post.body).asJsonObject["recurrence"].asJsonObject
        // intervalCount 2 has to arrive as the pattern interval and endCounts 5 as the range's
        // numberOfOccurrences.
        assertEquals("every second day", 2, recurrence["pattern"].asJsonObject["interval"].asInt)
        assertEquals("five times", 5, recurrence["range"].asJsonObject["numberOfOccurrences"].asInt)
    }

    @Test
    fun aServerRepeatOfThreeTimesEverySecondDayShowsOnThoseDaysOnly() {
        server.addEvent("remote-$key", "Course $key", utc(start), utc(start + 1_800_000))
        // Attaches a recurrence to the event just added: every 2 days, 3 occurrences, from the
        // start date.
        server.events.last().add("recurrence", JsonParser.parseString(
            """{"pattern":{"type":"daily","interval":2},"range":{"type":"numbered","startDate":"${utc(start).take(10)}","numberOfOccurrences":3}}"""
        ))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        assertNotNull(waitFor { titlesOnDay().find { it == "Course $key" } })

        // Eight day codes, the start day and the seven after it, in steps of 86_400_000 ms.
        val days = (0..7).map { SimpleDateFormat("yyyyMMdd", Locale.US).format(start + it * 86_400_000L).toInt() }
        val shown = EventDataCenter.getCalendarMap(days.first(), days.last(), addTask = false)
            .filterValues { day -> day.schemes.any { (it.eventData as EventBean).title == "Course $key" } }
            .keys.sorted()
        // With interval 2 and 3 occurrences, the event falls on days 0, 2 and 4 of this range and
        // on none of the others, for example not on day 6.
        assertEquals(listOf(days[0], days[2], days[4]), shown)
    }

    @Test
    fun aServerRepeatOnTheSecondTuesdayOfMarchShowsOnTheSecondTuesdayTheYearAfter() {
        // clear() and then set give 1 March at 10:00 local time; DAY_OF_WEEK with
        // DAY_OF_WEEK_IN_MONTH 2 moves that to the month's second Tuesday when the time is
        // computed.
        fun secondTuesdayOfMarch(year: Int) = Calendar.getInstance().apply {
            clear(); set(year, Calendar.MARCH, 1, 10, 0)
            set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY); set(Calendar.DAY_OF_WEEK_IN_MONTH, 2)
        }.timeInMillis
        // Next year, so the first occurrence is always in the future.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        val first = secondTuesdayOfMarch(year)
        server.addEvent("remote-$key", "Board $key", utc(first), utc(first + 1_800_000))
        // relativeYearly with month 3, index second and Tuesday: one occurrence each year on
        // March's second Tuesday, with no end.
        server.events.last().add("recurrence", JsonParser.parseString(
            """{"pattern":{"type":"relativeYearly","interval":1,"month":3,"index":"second","daysOfWeek":["tuesday"]},"range":{"type":"noEnd","startDate":"${utc(first).take(10)}"}}"""
        ))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)

        // Day codes for 1 to 31 March of the year after the first one, built as (year + 1) * 10000
        // + 300 + day; for example, day 14 gives a code ending in 0314.
        val march = (1..31).map { (year + 1) * 10000 + 300 + it }
        val shown = waitFor {
            EventDataCenter.getCalendarMap(march.first(), march.last(), addTask = false)
                .filterValues { day -> day.schemes.any { (it.eventData as EventBean).title == "Board $key" } }
                .keys.sorted().takeIf { it.isNotEmpty() }
        }
        // Exactly one day in that March: its second Tuesday, worked out the same way.
        assertEquals(listOf(SimpleDateFormat("yyyyMMdd", Locale.US).format(secondTuesdayOfMarch(year + 1)).toInt()), shown)
    }

    @Test
    fun aServerRepeatOnTheSecondTuesdayOfEachMonthShowsOnTheSecondTuesdayNextMonth() {
        // Works on a copy, so the month passed in is not changed, and keeps its 10:00 time while
        // moving to that month's second Tuesday.
        fun secondTuesday(month: Calendar) = (month.clone() as Calendar).apply {
            set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY); set(Calendar.DAY_OF_WEEK_IN_MONTH, 2)
        }.timeInMillis
        val firstMonth = Calendar.getInstance().apply {
            val year = get(Calendar.YEAR); val month = get(Calendar.MONTH)
            // month + 1 can be 12; Calendar's lenient set rolls that over to January of the next
            // year, giving the 1st of next month at 10:00.
            clear(); set(year, month + 1, 1, 10, 0)
        }
        // The month after the first occurrence, where the check is made.
        val nextMonth = (firstMonth.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        val first = secondTuesday(firstMonth)
        server.addEvent("remote-$key", "Review $key", utc(first), utc(first + 1_800_000))
        server.events.last().add("recurrence", JsonParser.parseString(
            """{"pattern":{"type":"relativeMonthly","interval":1,"index":"second","daysOfWeek":["tuesday"]},"range":{"type":"noEnd","startDate":"${utc(first).take(10)}"}}"""
        ))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)

        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        // One day code per day of nextMonth, from its 1st, in steps of 86_400_000 ms; starting at
        // 10:00 keeps a one-hour daylight-saving shift on the same day.
        val month = (0 until nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH)).map { format.format(nextMonth.timeInMillis + it * 86_400_000L).toInt() }
        val shown = waitFor {
            EventDataCenter.getCalendarMap(month.first(), month.last(), addTask = false)
                .filterValues { day -> day.schemes.any { (it.eventData as EventBean).title == "Review $key" } }
                .keys.sorted().takeIf { it.isNotEmpty() }
        }
        // Only the second Tuesday of that month may show the event.
        assertEquals(listOf(format.format(secondTuesday(nextMonth)).toInt()), shown)
    }

    @Test
    fun anEventDeletedInTheAppIsDeletedOnTheServer() {
        server.addEvent("remote-$key", "Retro $key", utc(start), utc(start + 1_800_000))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        // Waits until the synced event is stored under its server id, so the delete below works on
        // that id.
        val event = waitFor { OutlookManager.getEvents(false).find { it.eventId == "remote-$key" } }!!

        OutlookManager.deleteEvent(event)

        // The delete is expected at /me/events/<id>, with no calendar in the path.
        assertNotNull(waitFor { server.requests.find { it.method == "DELETE" && it.path == "/me/events/remote-$key" } })
        // The lambda gives true only once the id is gone from getEvents(true), and null before
        // that, so the wait keeps polling.
        assertNotNull("the local copy goes once the server confirmed",
            waitFor { if (OutlookManager.getEvents(true).none { it.eventId == "remote-$key" }) true else null })
        // Once the local row is gone, the calendar no longer lists the title either.
        assertTrue(titlesOnDay().none { it == "Retro $key" })
    }

    @Test
    fun anEventMovedToAnotherCalendarIsStillTheSameEventInASet() {
        val before = OutlookEvent(account.id, "group-$key", "calendar-$key", "remote-$key", "SINGLE_INSTANCE", "", "")
        val moved = OutlookEvent(account.id, "other-group-$key", "other-$key", "remote-$key", "SINGLE_INSTANCE", "", "")
        // The two share account and event id but differ in group and calendar, so a set holding
        // one of them shows that equality and hashing ignore the fields a move changes.
        assertEquals(1, hashSetOf(before, moved).size)
    }

    @Test
    fun anAccountMissingFromTheCachedListIsAnsweredOnce() {
        // The cached list holds only another account, so the signed-in one has to be found outside
        // it.
        OutlookAuthManager.setAccounts(mutableListOf(LocalMsalClient.Account("other-$key", "other@outlook.test")))
        val results = mutableListOf<IAccount?>()
        OutlookAuthManager.loadAccountById(account.id, object : OutlookAuthManager.AccountResultListener {
            override fun onResult(account: IAccount?) {
                results.add(account)
            }
        })
        // The listener is called exactly once, with the signed-in account; a second call or a null
        // would change this list.
        assertEquals(listOf<IAccount?>(account), results)
    }

    @Test
    fun signingOutRemovesTheAccountsEvents() {
        server.addEvent("remote-$key", "Review $key", utc(start), utc(start + 1_800_000))
        OutlookManager.autoSync(RuntimeEnvironment.getApplication(), false)
        assertNotNull(waitFor { titlesOnDay().find { it == "Review $key" } })

        // The account page's more menu: Sign out, confirmed; the page closes with result 100.
        val page = accountPage()
        shadowOf(Looper.getMainLooper()).idle()
        // The more button opens a popup whose Sign out item shows a dialog; the last dialog still
        // showing a confirm button is the one confirmed.
        page.findViewById<View>(R.id.account_more).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.sign_out).performClick()
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.dialog_confirm) != null }
            .findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(100, shadowOf(page).resultCode)

        assertTrue(titlesOnDay().none { it == "Review $key" })
        // Besides the events, no calendar of the account is left.
        assertTrue(OutlookManager.getCalendars().none { it.accountId == account.id })
        assertTrue("the account is signed out of MSAL", msal.accounts.isEmpty())
    }
}
