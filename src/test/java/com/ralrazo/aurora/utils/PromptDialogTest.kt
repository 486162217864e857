package com.ralrazo.aurora.utils

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.activity.SettingActivityScrollingDirection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The prompts shown after a reminder is saved: with notifications off, the notification prompt
 * (picture, title, explanation, Allow); with them on, the prompt to let reminders run in the
 * background. Each one's button does what it says: Allow asks for the permission, the battery
 * prompt's Allow opens the reminders help page, the vertical-month guide's opens its setting.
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

    @Test
    fun notificationThenBatteryPromptShowTheirTextsAndButtonsLeadOn() {
        val app = RuntimeEnvironment.getApplication()
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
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

        assertTrue(PromptDialogManager.showVerticalMonthGuide(main, "shc"))
        confirm(ShadowDialog.getLatestDialog())
        assertEquals(SettingActivityScrollingDirection::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
