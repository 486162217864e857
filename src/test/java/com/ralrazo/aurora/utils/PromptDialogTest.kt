package com.ralrazo.aurora.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.activity.SettingActivityScrollingDirection
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.view.EditorContainer
import com.ralrazo.aurora.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The prompts of the main screen's start and back, and those shown after a reminder is saved: with
 * notifications off, the notification prompt (picture, title, explanation, Allow); with them on, the
 * prompt to let reminders run in the background. Each one's button does what it says: Allow asks for
 * the permission, the battery prompt's Allow opens the reminders help page, the vertical-month
 * guide's opens its setting. A user who has made nothing is asked why on leaving, and the question's
 * Send mails the answer; one who made a task, an event or a memo is not asked, and one with no event
 * is offered event titles, the one tapped opening the editor on a new event with that title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PromptDialogTest {

    @After
    fun tearDown() = AppStart.closeAll()

    private fun shown(dialog: AppCompatDialog?): List<String> {
        assertTrue(dialog!!.isShowing)
        assertNotNull((dialog.findViewById<ImageView>(R.id.dialog_pic))!!.drawable)
        return ViewDump.texts(dialog.window!!.decorView)
    }

    private fun confirm(dialog: Dialog) = dialog.findViewById<View>(R.id.dialog_confirm)!!.performClick()

    /** The prompts' latches live as long as the process; each test's app starts a new one. */
    private fun newProcess() {
        listOf("promptShown", "mainGuideShown").forEach { PromptDialogManager::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(null, false) }
        IntervalGuard::class.java.getDeclaredField("blocked").apply { isAccessible = true }.setBoolean(PromptDialogManager.getIntervalGuard(), false)
    }

    @Test
    fun verticalMonthGuideAtStartThenNotificationAndBatteryPromptsLeadOn() {
        val app = RuntimeEnvironment.getApplication()
        SharedPrefUtils.setWelcomeFinished(true)
        // Updated from a version before the vertical month (and after the widget themes' guide).
        SharedPrefUtils.setVersionCode(1000200)
        newProcess()
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        assertTrue(ViewDump.texts(guide.window!!.decorView).contains(app.getString(R.string.vertical_scrolling_available)))
        confirm(guide)
        assertEquals(SettingActivityScrollingDirection::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        notifications.setNotificationsEnabled(false)

        // As the task editor's return does for a saved task with a reminder.
        assertTrue(PromptDialogManager.showCreateGuide(main, true))
        assertEquals(listOf(
            app.getString(R.string.dialog_permissionss_title_notification),
            app.getString(R.string.dialog_permissionss_title_notification_desc),
            app.getString(R.string.general_allow),
        ), shown(PromptDialogManager.currentDialog))
        confirm(PromptDialogManager.currentDialog!!)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        PromptDialogManager.currentDialog!!.dismiss()

        // The device can exempt the app from battery optimisation.
        notifications.setNotificationsEnabled(true)
        val batteryIntent = NotificationHelpActivity.getBatterySettingIntent(app)
        shadowOf(app.packageManager).addResolveInfoForIntent(batteryIntent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "BatteryOptimization" }
        })
        assertTrue(PromptDialogManager.showCreateGuide(main, true))
        assertEquals(listOf(
            app.getString(R.string.dialog_ignore_battery_title_from_create),
            app.getString(R.string.general_allow),
        ), shown(PromptDialogManager.currentDialog))
        confirm(PromptDialogManager.currentDialog!!)
        assertEquals(NotificationHelpActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnTheMainScreenAsksWhyNothingWasMadeAndBackThereLeaves() {
        SharedPrefUtils.setWelcomeFinished(true)
        newProcess()
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // A user who has made nothing yet is asked why on leaving; back on that question leaves.
        main.onBackPressed()
        val query = PromptDialogManager.currentDialog!!
        assertTrue(query.isShowing && query.findViewById<View>(R.id.no_create_feedback_input) != null)
        assertFalse(main.isFinishing)
        query.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun theQuestionsSendMailsWhatWasTyped() {
        // FileProvider keeps each authority's folders in a static map, which outlives Robolectric's
        // per-test app and its folders: an earlier test's entry is dropped.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        SharedPrefUtils.setWelcomeFinished(true)
        newProcess()
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        main.onBackPressed()
        val query = PromptDialogManager.currentDialog!!
        assertEquals(listOf(main.getString(R.string.no_create_query_title), main.getString(R.string.no_create_query_send)),
            ViewDump.texts(query.window!!.decorView))
        val answer = query.findViewById<EditText>(R.id.no_create_feedback_input)!!
        assertEquals(main.getString(R.string.no_create_query_hint), answer.hint.toString())
        answer.setText("I only wanted the holidays")
        query.findViewById<View>(R.id.dialog_confirm)!!.performClick()
        assertFalse(query.isShowing)
        val mail = waitFor { shadowOf(main.application).nextStartedActivity }!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("I only wanted the holidays", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aUserWhoMadeATaskAnEventOrAMemoIsNotAskedWhyOnLeaving() {
        val app = RuntimeEnvironment.getApplication()
        // Each is made from its tab's add button, in a start of its own by a user who had made nothing.
        val makers = listOf<Triple<Int, Int, (Activity) -> Unit>>(
            Triple(1, R.id.events_add) {
                it.findViewById<EditText>(R.id.task_edit_title).setText("Stamps Qn1")
                it.findViewById<View>(R.id.task_edit_done_quick).performClick()
            },
            Triple(0, R.id.calendar_add) {
                val holder = (it as EventEditActivity).viewHolder!!
                (holder.findView(R.id.event_edit_input) as EditText).setText("Lunch Qn1")
                holder.findView(R.id.event_edit_done).performClick()
            },
            Triple(2, R.id.memo_add) {
                it.findViewById<EditorContainer>(R.id.memo_editor_container).editorLayer.titleWidget!!.editText.setText("List Qn1")
                it.findViewById<View>(R.id.memo_editor_done).performClick()
            },
        )
        SharedPrefUtils.setWelcomeFinished(true)
        TestDatabase.open()
        try {
            for ((tab, add, make) in makers) {
                SharedPrefUtils.setEventCreateCount(0); SharedPrefUtils.taskCreateCount = 0; SharedPrefUtils.setMemoCreateCount(0)
                SharedPrefUtils.setFeedbackShown(false)
                newProcess()
                val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
                main.switchTab(tab)
                shadowOf(Looper.getMainLooper()).idle()
                main.getCurrentTabFragment().requireView().findViewById<View>(add).performClick()
                make(AppStart.start(shadowOf(app).nextStartedActivity).activity!!)
                AppStart.comeBack(main)
                main.onBackPressed()
                assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.no_create_bottom) != null })
                if (tab == 1) {
                    // With no event made, back offers event titles; the one tapped is the new event's title.
                    val sheet = ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(R.id.rv_suggestion) != null }
                    val meeting = app.getString(R.string.deck_example_event_title4)
                    shadowOf(Looper.getMainLooper()).idle()
                    assertTrue(ViewDump.texts(sheet.window!!.decorView).containsAll(listOf(app.getString(R.string.pin_reminder_desc), meeting)))
                    sheet.findViewById<RecyclerView>(R.id.rv_suggestion)!!.getChildAt(1).performClick()
                    assertFalse(sheet.isShowing)
                    val editor = AppStart.start(shadowOf(app).nextStartedActivity).activity as EventEditActivity
                    assertEquals(meeting, (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).hint.toString())
                    editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
                    assertEquals(meeting, EventRepository.findEventBySyncId(shadowOf(editor).resultIntent.getStringExtra("event_sync_id"))!!.title)
                }
                AppStart.closeAll()
            }
        } finally {
            TestDatabase.close()
        }
    }
}
