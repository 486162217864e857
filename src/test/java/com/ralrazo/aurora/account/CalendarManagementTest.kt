/*
 * Drives the calendars settings page under Robolectric in two tests. The first puts a calendar and
 * an event into a phone calendar provider, loads them through the main activity's event sync, then
 * recolours that calendar and switches its account off and on. The second makes the user pro with
 * a purchase, creates a calendar in an extra colour, then recolours it. Both tests reach Compose
 * rows through onLineOf and the View-based colour grids through tapSwatch. tearDown undoes what
 * outlives the application: the purchase, the created calendar, the account's enabled flag and the
 * phone events held in the data centre.
 */
package com.ralrazo.aurora.account

import com.ralrazo.aurora.ComposeFrames
import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import app.calendar.model.EventInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.waitFor
import intent.DensityUtils
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.view.ColorExtraView
import com.lorberio.googlebilling.BillingManager as GoogleBilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.TimeZone

/**
 * The calendars page: a phone calendar's more button opens its colour dialog, where its colour is
 * changed, and its account's switch hides the account's events from the calendar and shows them again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h2000dp")
class CalendarManagementTest {

    /**
     * This is the key the tests pass to isCalendarEnabled and setCalendarEnabled. It is the
     * account type and account name given to addCalendar, joined by an underscore.
     */
    private val account = "com.example_mgmt-test@device"

    @Before
    fun setUp() {
        ComposeFrames.resume()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @After
    fun tearDown() {
        // The product cache and the app's calendars outlive this test's application.
        GoogleBilling.getInstance().getProductCache().getProductData("inapp").apply {
            // Only the entries under this test's ORDER_ID are removed, from all three purchase
            // maps, so a later test does not start as a pro user.
            purchaseMap.remove(ORDER_ID)
            purchaseRecordMap.remove(ORDER_ID)
            foreverPurchaseMap.remove(ORDER_ID)
        }
        // Every calendar titled Book club is flagged as deleted and saved back, so a rerun does
        // not find an earlier copy first.
        EventManagerApp.getGroups(false).filter { it.title == "Book club" }.forEach {
            it.delete = true
            EventManagerApp.saveGroup(it)
        }
        // The flag is set back on even when the test failed between hiding the account and showing
        // it again.
        SharedPrefUtils.setCalendarEnabled(account, true)
        // The data centre outlives this test's application: the phone's events leave it, as they do
        // once the calendar permission is withdrawn.
        val app = RuntimeEnvironment.getApplication()
        // Permission is denied before the reload, so the reload runs without calendar access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The reload reports back through its callback. takeIf turns false into null, so waitFor
        // keeps idling the main looper and polling until the flag is set or 20 s have passed.
        var reloaded = false
        EventManagerLocal.loadLocalEvents(app) { reloaded = true }
        waitFor { reloaded.takeIf { it } }
    }

    /**
     * Asks for a single day's map, with the same date code as start and end and no tasks, and
     * takes the first scheme whose event is titled Standup review. It returns null when that event
     * is absent, as it is while its account is hidden.
     */
    private fun standup(): EventInfo? =
        EventDataCenter.getCalendarMap(20261223, 20261223, addTask = false)[20261223]
            ?.schemes?.firstOrNull { (it.eventData as? EventBean)?.title == "Standup review" }

    @Test
    fun aPhoneCalendarIsRecolouredAndItsAccountHiddenAndShown() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before the provider and the main activity are set up, so the
        // phone load can read the calendar.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The test provider is registered under the CalendarContract authority, so the app's phone
        // calendar queries resolve to it.
        val phone = Robolectric.setupContentProvider(PhoneCalendarProvider::class.java, CalendarContract.AUTHORITY)
        val calendarId = phone.addCalendar("com.example", "mgmt-test@device", "Team plans", 0xFF3F51B5.toInt())
        // clear() resets every field first, so seconds and milliseconds are zero and start falls
        // exactly on the hour in the default zone. The event then lasts 3,600,000 ms, one hour.
        val start = java.util.Calendar.getInstance(TimeZone.getDefault()).apply { clear(); set(2026, 11, 23, 9, 0) }.timeInMillis
        phone.addEvent(calendarId, "Standup review", start, start + 3_600_000L)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The test resumes the app's event sync by hand with the main activity, then polls
        // standup() until the phone event appears.
        MainApplication.instance!!.getEventSync()!!.onResume(main)
        assertNotNull("the phone's event is shown", waitFor { standup() })

        val page = Robolectric.buildActivity(SettingCalendarsActivity::class.java).setup().get()
        // Idling runs the work the page posted, so its Compose content exists before any node is
        // searched.
        shadowOf(Looper.getMainLooper()).idle()

        // Recolour: the calendar's more button opens its colour dialog; a swatch and Apply keep the colour.
        onLineOf(page, "Team plans", SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
        // The latest dialog is the one the more button's action just opened.
        val dialog = ShadowDialog.getLatestDialog()
        val swatches = dialog.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
        // The expected colour is read before the tap, from index 1 of defaultColors, the same cell
        // that tapSwatch hits.
        val picked = swatches.defaultColors[1]
        tapSwatch(swatches, 1)
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The phone calendar's group id is "local_" followed by the provider's calendar id, so id
        // 3 gives "local_3".
        val group = EventRepository.getEventGroups().flatMap { it.items }.first { it.groupUniqueId == "local_$calendarId" }
        // The stored hex string is parsed back into an int, so it can be compared with the swatch
        // colour.
        assertEquals(picked, CalendarColorManager.parseColor(EventRepository.getGroupColorHex(group)))
        // standup() runs again after the idle, so the colour comes from the rebuilt day map.
        assertEquals("the event takes the calendar's new colour", picked, standup()!!.color)

        // Hide: the account's switch takes its events off the calendar and shows off.
        onLineOf(page, "mgmt-test@device", SemanticsProperties.ToggleableState).config[SemanticsActions.OnClick].action!!.invoke()
        // The switch's action runs synchronously; idling lets the page and the data centre react
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Hiding is stored as the enabled flag under the account key, which tearDown sets back to
        // true.
        assertFalse(SharedPrefUtils.isCalendarEnabled(account))
        assertNull("the hidden account's event is no longer shown", standup())
        // The switch node is looked up again rather than reused, so its ToggleableState reflects
        // the recomposed page.
        val switch = onLineOf(page, "mgmt-test@device", SemanticsProperties.ToggleableState)
        assertEquals(ToggleableState.Off, switch.config[SemanticsProperties.ToggleableState])

        // Show: switched on again, the account's events are back.
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        // Without this idle, standup() could still read the map from while the account was hidden.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull("the shown account's event is back", standup())
    }

    @Test
    fun aProUserCreatesACalendarInAnExtraColourThenRecoloursIt() {
        // The extra colours are for pro users; this test's own purchase makes the user one.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The purchase JSON carries ORDER_ID in its orderId and its token, which is how tearDown
        // later finds and removes exactly this purchase.
        val purchase = Purchase(
            """{"orderId":"$ORDER_ID","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                """"productId":"calendar_otp_v01","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-$ORDER_ID","acknowledged":false}""",
            "signature"
        )
        // The purchase is delivered to the billing manager's purchase listener with response code
        // OK, as after a completed buy.
        GoogleBilling.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase)
        )
        val page = Robolectric.buildActivity(SettingCalendarsActivity::class.java).setup().get()
        // Idling lets the page compose its rows before the check for blank texts and the search
        // for the create entry.
        shadowOf(Looper.getMainLooper()).idle()
        // The sign-in row of each source without account names that source; none is blank.
        assertFalse(nodes(page.window.decorView).any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == "" })

        // Create: the page's create entry opens the new-calendar dialog with its title and buttons.
        val create = page.getString(R.string.calendars_create_title)
        // The create entry is found by its label, the same string resource that the dialog's title
        // is checked against next.
        onLineOf(page, create, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(create, dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        dialog.findViewById<EditText>(R.id.dialog_edit).setText("Book club")
        // The palette slot opens the extra colours, whose cells are laid out and one is picked.
        tapSwatch(dialog.findViewById(R.id.colorPickerView), 0)
        val extra = dialog.findViewById<ColorExtraView>(R.id.color_extra_rv)
        // Tapping palette slot 0 must show the extra colour list; the hand layout below only makes
        // sense once it is visible.
        assertEquals(View.VISIBLE, extra.visibility)
        // The list is measured 420 px wide with unbounded height and laid out by hand, so view
        // holders exist for findViewHolderForAdapterPosition.
        extra.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        extra.layout(0, 0, 420, extra.measuredHeight)
        // The expected colour is adapter position 8, the same position whose item is clicked next;
        // the !! fails if that holder was not bound.
        val extraColor = (extra.adapter as ColorExtraView.ColorAdapter).colors[8]
        extra.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        // In create mode the confirm button reads the general Create string.
        assertEquals(page.getString(R.string.general_create), dialog.findViewById<TextView>(R.id.dialog_confirm).text.toString())
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // first throws if no group titled Book club was saved, which fails the test at that point.
        val group = EventManagerApp.getGroups(false).first { it.title == "Book club" }
        // The saved group's colour must be the extra colour, which is not one of the palette's
        // default swatches.
        assertEquals(extraColor, group.getColorInt())

        // Recolour: its more button's colour dialog; the calendar takes the new colour.
        onLineOf(page, "Book club", SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
        // This colour dialog comes from Book club's own more button, found on that calendar's
        // line.
        val colours = ShadowDialog.getLatestDialog()
        val swatches = colours.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
        // Index 2 is read before the tap, for the same reason as in the phone calendar case.
        val picked = swatches.defaultColors[2]
        tapSwatch(swatches, 2)
        colours.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The group fetched before the recolour is passed to the same hex lookup as in the first
        // test.
        assertEquals(picked, CalendarColorManager.parseColor(EventRepository.getGroupColorHex(group)))
    }

    /** The Compose node carrying key on the same line of the page as the text. */
    private fun onLineOf(page: Activity, text: String, key: SemanticsPropertyKey<*>): SemanticsNode {
        // The node list is taken once and used for both the label search and the target search.
        val nodes = nodes(page.window.decorView)
        // This is the first node whose Text has an entry exactly equal to text; first throws if
        // there is none.
        val label = nodes.first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        // The vertical centre of the label stands for its line on the page.
        val y = label.boundsInRoot.center.y
        // Of the nodes carrying key whose vertical range contains that centre, the narrowest wins.
        // A 1000 px wide row and a 120 px wide button on the same line both match, and the button
        // is chosen. minBy throws when nothing matches.
        return nodes.filter { it.config.contains(key) && y in it.boundsInRoot.top..it.boundsInRoot.bottom }
            .minBy { it.boundsInRoot.width }
    }

    /** A finger tap on swatch index of the colour grid (laid out 420 px wide). */
    private fun tapSwatch(swatches: ColorAutoFitLayout, index: Int) {
        // The cell arithmetic below assumes exactly this laid-out width.
        val width = 420
        swatches.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        swatches.layout(0, 0, width, swatches.measuredHeight)
        // Cell size and gap are converted from dp to px with the same helper, so both scale with
        // the density.
        val item = DensityUtils.dpToPx(32)
        val gap = DensityUtils.dpToPx(10)
        // A row holds as many item-plus-gap slots as fit in width plus one gap, since the last
        // cell has no trailing gap. That count is capped by the number of colours and is at least
        // 1. With 32 and 10 px: (420 + 10) / 42 = 10 columns.
        val columns = maxOf(1, minOf(swatches.defaultColors.size, (width + gap) / (item + gap)))
        // Leftover width is shared out between the columns. 10 cells of 32 px leave 100 px over 9
        // gaps, about 11.1 px each; a single column gets no gap.
        val gapX = if (columns > 1) (width - columns * item) / (columns - 1f) else 0f
        // Centre of the column: index % columns times (item + gapX), plus half a cell. Index 1
        // with the numbers above gives 43.1 + 16 = 59.1.
        val x = (index % columns) * (item + gapX) + item / 2f
        // Rows use the fixed gap vertically. Index 12 in 10 columns is row 1, at y = 42 + 16 = 58.
        val y = (index / columns) * (item + gap) + item / 2f
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point, 50 ms apart, are dispatched to the grid, so its own
        // touch handling picks the cell as it would for a finger.
        swatches.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        swatches.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    companion object {
        /**
         * The one order id shared by the purchase JSON and tearDown's cleanup.
         */
        const val ORDER_ID = "GPA.calendar-management-test"
    }
}
