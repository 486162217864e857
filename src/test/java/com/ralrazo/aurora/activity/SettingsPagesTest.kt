/*
 * Tests settings screens through the SettingsRows helpers: a row is tapped by its key, the intent
 * it started is taken from the shadow application, and the target activity is built from that
 * intent. Pages are chained this way, so Settings leads to Notification, which leads to the event
 * notice and full-screen alarm pages. Tests that change preferences or save calendar groups undo
 * those changes in finally blocks, even when an assertion has failed, so the next test does not
 * inherit them.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.widget.RadioButton
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The settings pages open from their rows in Settings and Settings > Notification;
 * the full-screen alarm's ringtone picker stays closed to a user who has not paid; the event font
 * page draws its samples at the saved size and takes a new weight; a new install's default calendar
 * is the one a new event goes to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingsPagesTest {

    /**
     * A page counts as opened when its activity was built and did not finish during setup; its
     * class name is the failure message.
     */
    private fun opens(page: Activity) = assertFalse(page.javaClass.simpleName, page.isFinishing)

    @Test
    fun settingsRowsOpenTheirPages() {
        // settings() has already set the page up and idled the looper; get() takes the activity
        // from the controller.
        val settings = SettingsRows.settings().get()
        // A row that opens a page shows no switch or tick box of its own.
        assertEquals(null, SettingsRows.row(settings, "viewOption").findViewById<android.view.View>(R.id.settings_item_switch))
        // open searches the started intents with first, so it throws if the row started no
        // activity of the expected class.
        opens(SettingsRows.open(settings, "viewOption", SettingActivityViewOption::class.java))
        opens(SettingsRows.open(settings, "timeZone", SettingTimezoneActivity::class.java))
        // The current locale's tag must be one SmartInputLanguage supports before the smartInput
        // row is opened, so a failure here points at the locale and not at the row.
        assertTrue(SmartInputLanguage.isTagSupported(ShareFeedbackUtils.getCurrentLocaleTag()))
        opens(SettingsRows.open(settings, "smartInput", SettingSmartInputActivity::class.java))

        // The Notification page returned here is itself the page whose rows are tapped next, which
        // is how the chain reaches the event notice and alarm pages.
        val notice = SettingsRows.open(settings, "notification", NoticeAndRingtoneSetActivity::class.java)
        val eventNotice = SettingsRows.open(notice, "eventTaskNotice", EventTaskNoticeSetActivity::class.java)
        opens(SettingsRows.open(eventNotice, "eventRingtone", SettingRingtoneNotificationActivity::class.java))

        val alarm = SettingsRows.open(notice, "fullScreenAlarm", FullScreenAlarmSetActivity::class.java)
        // Tapping the event alarm row, with no purchase made in this test, must not start the
        // alarm ringtone picker.
        SettingsRows.tap(alarm, "eventAlarm")
        // generateSequence stops at the first null, so this drains every intent started so far,
        // including those of earlier opens in this test; the picker must be absent from all of
        // them.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == SettingRingtoneAlarmActivity::class.java.name })

        // The toolbar's back button shows and closes the page.
        settings.findViewById<android.view.View>(R.id.toolbar_back).apply {
            // isShown needs the view and all its ancestors to be visible, and width > 0 shows that
            // it was laid out.
            assertTrue(isShown && width > 0)
            performClick()
        }
        // The click on back makes the settings activity finish.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun eventFontPageDrawsItsSampleEventsAtTheChosenWeight() {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage, which the app's activity callbacks ask about.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        // The finally block puts the weight back to regular even if an assertion fails, so later
        // tests do not draw bold text.
        try {
            val page = Robolectric.buildActivity(EventFontSettingsActivity::class.java).setup().get()
            val sample = page.findViewById<TextView>(R.id.preview_family)
            assertEquals(app.getString(R.string.onboarding_preview_family), sample.text.toString())
            val sp = app.resources.displayMetrics.scaledDensity
            // The expected size is the saved scale times 12 sp in pixels; for example, a scale of
            // 1.25 and a scaledDensity of 2.0 give 30 px, with 0.5 px allowed for rounding.
            assertEquals(SharedPrefUtils.getFontSizeScale() * 12f * sp, sample.textSize, 0.5f)

            // The radio button's click stores the weight at once; the preference is read back with
            // no save step in between.
            page.findViewById<RadioButton>(R.id.rb_font_weight_bold).performClick()
            assertTrue(SharedPrefUtils.isFontWeightBold())
        } finally {
            SharedPrefUtils.setFontWeightBold(false)
        }
    }

    @Test
    fun languageDialogListsTheSystemDefaultFirst() {
        val settings = SettingsRows.settings().get()
        SettingsRows.tap(settings, "language")
        val list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dialog_recyclerview)
        // The dialog's list is measured at 1080 wide and at most 1920 tall, then laid out by hand,
        // so the RecyclerView has created its row views before getChildAt(0) is read.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val first = list.getChildAt(0).findViewById<TextView>(R.id.dialog_item_title)
        assertEquals(settings.getString(R.string.setting_lan_system_default), first.text.toString())
    }

    @Test
    fun defaultCalendarOfANewInstallIsTheOneANewEventGoesTo() {
        com.ralrazo.aurora.ComposeFrames.resume()
        val options = SettingsRows.open(SettingsRows.settings().get(), "createOption", SettingActivityCreateOption::class.java)
        // The texts of the calendarAccount row, gathered so the editor's calendar name can be
        // looked up among them.
        val row = com.ralrazo.aurora.ViewDump.texts(SettingsRows.row(options, "calendarAccount"))
        // A new event in the editor, as the add buttons open it.
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, android.content.Intent(options, EventEditActivity::class.java)).setup().get()
        val calendar = editor.findViewById<TextView>(R.id.event_edit_group_value).text.toString()
        // isNotEmpty keeps an empty label from matching an empty text in the row; the name must
        // equal one of the row's texts exactly.
        assertTrue(row.toString(), calendar.isNotEmpty() && calendar in row)
        // No text of the row may contain the general_invalid string.
        assertTrue(row.toString(), row.none { it.contains(options.getString(R.string.general_invalid)) })

        // A calendar picked in the row is the one the next new event goes to.
        val work = com.ralrazo.aurora.database.event.data.EventGroup("s10-default-calendar", 0L, "Work", "#1565c0", true)
        com.ralrazo.aurora.database.event.EventManagerApp.saveGroup(work)
        try {
            SettingsRows.tap(options, "calendarAccount")
            // The title is read from R.id.dialog_item_check, so in this dialog it is the check
            // view that carries the calendar's name.
            SettingsRows.chooseInDialog("Work", R.id.dialog_item_check)
            val next = Robolectric.buildActivity(EventEditActivity::class.java, android.content.Intent(options, EventEditActivity::class.java)).setup().get()
            // A second editor built after the choice must show the picked calendar, which shows
            // the choice was stored and not only drawn in the row.
            assertEquals("Work", next.findViewById<TextView>(R.id.event_edit_group_value).text.toString())
        } finally {
            // An empty account model puts the default calendar back as it was for a new install.
            SharedPrefUtils.setDefaultCalendarAccount(com.ralrazo.aurora.model.DefaultCalendarAccountModel("", ""))
            // The group is removed by saving it again with delete set to true.
            com.ralrazo.aurora.database.event.EventManagerApp.saveGroup(work.apply { delete = true })
        }
    }

    @Test
    fun defaultTaskListIsKeptWhenCreateOptionsOpenAgain() {
        val group = com.ralrazo.aurora.database.event.data.EventGroup("s9-default-list", 0L, "Errands", "#2e7d32", true)
        com.ralrazo.aurora.database.event.EventManagerApp.saveGroup(group)
        try {
            val settings = SettingsRows.settings().get()
            val options = SettingsRows.open(settings, "createOption", SettingActivityCreateOption::class.java)
            SettingsRows.tap(options, "defaultTaskList")
            SettingsRows.chooseInDialog("Errands", R.id.dialog_item_check)

            // A second open builds a new activity from a new intent, so the row shows what was
            // stored and not state kept by the first page.
            val again = SettingsRows.open(settings, "createOption", SettingActivityCreateOption::class.java)
            val row = SettingsRows.row(again, "defaultTaskList")
            assertTrue(com.ralrazo.aurora.ViewDump.texts(row).contains("Errands"))
        } finally {
            // The default task list is reset with the same model type that holds the default
            // calendar account.
            SharedPrefUtils.setDefaultTaskGroup(com.ralrazo.aurora.model.DefaultCalendarAccountModel("", ""))
            com.ralrazo.aurora.database.event.EventManagerApp.saveGroup(group.apply { delete = true })
        }
    }
}
