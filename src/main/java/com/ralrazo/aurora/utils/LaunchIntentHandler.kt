package com.ralrazo.aurora.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lorberio.libbase.activity.ResultCallbackActivity
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventDayViewActivity
import com.ralrazo.aurora.activity.EventDetailActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.MutableShareActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddFile
import com.ralrazo.aurora.activity.TaskDetailActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import app.promotion.PromotionManager
import app.calendar.date.CalendarPool
import java.util.Calendar

class LaunchIntentHandler {
    /**
     * Returns (first, second): first is true when this intent was consumed by opening a screen,
     * second is true when nothing was handled. A null intent is not handled.
     */
    fun handleLaunchIntent(activity: MainActivity, intent: Intent?): Pair<Boolean?, Boolean> {
        if (intent == null) {
            return false to true
        }
        val pendingRightPane = intent.getParcelableExtra<Intent>(
            "pending_right_pane"
        )
        // The extra is removed right after reading so a later pass over the same intent cannot
        // relaunch the pending screen.
        intent.removeExtra("pending_right_pane")
        val supportedTargets = setOf(
            EventDayViewActivity::class.java.name,
            EventDetailActivity::class.java.name,
            TaskDetailActivity::class.java.name,
            MutableShareActivity::class.java.name
        )
        // Only relaunch pending screens that belong to this app and are in the allowed set
        if (pendingRightPane?.component?.packageName == activity.packageName &&
            pendingRightPane.component?.className in supportedTargets
        ) {
            val taskName = TaskDetailActivity::class.java.name
            // Task detail screens belong to tab 1; every other allowed target goes to tab 0.
            val launchTag = if (pendingRightPane.component?.className == taskName) {
                1
            } else {
                0
            }
            activity.switchTab(launchTag)
            // A copy is started with flags cleared, so no flags carried by the stored intent are
            // reused.
            val targetIntent = Intent(pendingRightPane).apply {
                flags = 0
            }
            activity.startActivity(targetIntent)
            return true to false
        }

        val toPage: String?
        if (intent.getBooleanExtra("fromUrlLaunch", false)) {
            // Each source flag is reset to false before use so the same intent is not routed
            // twice; the other branches do the same.
            intent.putExtra("fromUrlLaunch", false)
            // A URL launch with no bundle or no target page is treated as not handled.
            val bundleData = intent.getBundleExtra("bundleData") ?: return false to true
            toPage = intent.getStringExtra("toPage") ?: return false to true

            when (toPage) {
                "normal_pro" -> {
                    val fromPath = bundleData.getString("pro_from_path", "")
                    BaseActivity.openProPage(
                        activity,
                        fromPath,
                    )
                    return true to false
                }

                "main_calendar" -> {
                    if (activity.getCurrentTab() != 0) {
                        activity.switchTab(0)
                    }
                    // If "widget_time_mills" is missing, getLong gives 0, so the view scrolls to
                    // epoch time.
                    activity.getCalendarFragment().getCalendarView().scrollToTime(bundleData.getLong("widget_time_mills"))
                    return true to false
                }

                "event_detail" -> {
                    if (activity.getCurrentTab() != 0) {
                        activity.switchTab(0)
                    }
                    ActivityNavigator.openEventById(
                        activity,
                        bundleData.getString("event_sync_id"),
                        bundleData.getString("group_sync_id"),
                        bundleData.getLong("event_date_click", -1)
                    )
                    return true to false
                }

                "event_create" -> {
                    ActivityNavigator.showOutlookRepeatDialog(activity) {
                        applyBundleDefaults(bundleData, it)
                    }
                    return true to false
                }

                "day_list" -> {
                    if (activity.getCurrentTab() != 0) {
                        activity.switchTab(0)
                    }
                    // The borrowed calendar goes back to the pool when the use block ends, so it
                    // must not escape the block.
                    CalendarPool.borrow().use { item ->
                        val calendar = item.getCalendar()
                        calendar.setTimeInMillis(
                            bundleData.getLong(
                                "event_time_create",
                                bundleData.getLong("event_date_click", System.currentTimeMillis())
                            )
                        )
                        ActivityNavigator.openEventDayView(
                            activity,
                            com.ralrazo.aurora.calendarview.Calendar(calendar),
                            9
                        )
                    }
                    return true to false
                }

                "main_month" -> {
                    if (activity.getCurrentTab() != 0) {
                        activity.switchTab(0)
                    }
                    activity.switchViewType(3, bundleData.getLong("widget_time_mills"))
                    return true to false
                }

                "task_tab" -> {
                    // isDrawerOpen may return null, so only an explicit true closes the drawers.
                    if (activity.isDrawerOpen() == true) {
                        activity.getDrawerLayout()?.closeDrawers()
                    }
                    if (activity.getCurrentTab() != 1) {
                        activity.switchTab(1)
                    }
                    activity.getCurrentTabFragment().setSelectedDate(Calendar.getInstance())
                    return true to false
                }

                "task_create" -> {
                    if (activity.isDrawerOpen() == true) {
                        activity.getDrawerLayout()?.closeDrawers()
                    }
                    if (activity.getCurrentTab() != 1) {
                        activity.switchTab(1)
                    }
                    activity.getCurrentTabFragment().setSelectedDate(Calendar.getInstance())
                    ActivityNavigator.openTaskEditor(
                        activity, null, null, false, null, false, null,
                        bundleData.getBoolean("from_shortcut", false), null
                    )

                    return true to false
                }

                "memo_tab" -> {
                    if (activity.isDrawerOpen() == true) {
                        activity.getDrawerLayout()?.closeDrawers()
                    }
                    if (activity.getCurrentTab() != 2) {
                        activity.switchTab(2)
                    }
                    activity.getCurrentTabFragment().setSelectedDate(Calendar.getInstance())
                    return true to false
                }

                "memo_create" -> {
                    if (activity.isDrawerOpen() == true) {
                        activity.getDrawerLayout()?.closeDrawers()
                    }
                    if (activity.getCurrentTab() != 2) {
                        activity.switchTab(2)
                    }
                    ActivityNavigator.openMemoEditor(
                        activity, null, null, null,
                        null,
                        bundleData.getBoolean("from_shortcut", false)
                    )
                    return true to false
                }

                "task_detail" -> {
                    // A missing task id still counts as handled, even though nothing opens.
                    val taskId = bundleData.getString("task_id") ?: return true to false
                    if (activity.getCurrentTab() != 1) {
                        activity.switchTab(1)
                    }
                    // Without "task_date_click" the tab is switched but no detail screen opens.
                    if (bundleData.containsKey("task_date_click")) {
                        ActivityNavigator.openTaskDetail(
                            activity,
                            taskId,
                            bundleData.getLong("task_date_click", -1),
                            null
                        )
                    }
                    return true to false
                }

                "memo_detail" -> {
                    ActivityNavigator.openMemoEditor(
                        activity,
                        bundleData.getString("memo_sync_id"),
                        null,
                        null,
                        null,
                        false
                    )
                    return true to false
                }

                "pro_active" -> {
                    val name = bundleData.getString("promotion_name")
                    // fromName may reject an unknown or null name; the failure is only logged and
                    // the intent still counts as handled.
                    try {
                        val promotionName = PromotionName.parseFrom(name) ?: return true to false
                        PromotionManager.findPromotion(promotionName)?.getPromotionClass()
                            ?.let { activity.launchActivity(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true to false
                }
            }
        } else if (intent.getBooleanExtra("from_calendar_uri", false)) {
            intent.putExtra("from_calendar_uri", false)
            DataReportUtils.reportEvent("home_show_fromshare")
            DataReportUtils.reportEvent("home_show_fromshare_filecal")
            val calendarUri = intent.getParcelableExtra<Uri?>("calendar_uri")
            // Only a Uri whose scheme is not "calendarpage" opens the add-file screen; otherwise
            // it falls through as not handled.
            if (calendarUri != null && calendarUri.scheme != "calendarpage") {
                activity.launchActivity(SettingCalendarsActivityAddFile::class.java) {
                    putCalendarUri(
                        calendarUri,
                        it
                    )
                }
                return true to false
            }
        } else if (intent.getBooleanExtra("extra_from_images", false)) {
            DataReportUtils.reportEvent("home_show_fromshare")
            DataReportUtils.reportEvent("home_show_fromshare_photocal")
            intent.putExtra("extra_from_images", false)
            val imageUris = intent.getParcelableArrayListExtra<Uri?>("image_uris")
            // With no images, or a create type other than the two known ones, nothing opens; an
            // unknown type still returns handled when images exist.
            if (!imageUris.isNullOrEmpty()) {
                val createType = intent.getStringExtra("create_type") ?: "event_create"
                if (createType == "event_create") {
                    ActivityNavigator.showOutlookRepeatDialog(activity) {
                        applyImageUris(
                            imageUris,
                            it
                        )
                    }
                } else if (createType == "memo_create") {
                    ActivityNavigator.openMemoEditor(activity, null, null, imageUris, null, false)
                }
                return true to false
            }
        } else if (intent.getBooleanExtra("from_calendar_text", false)) {
            DataReportUtils.reportEvent("home_show_fromshare")
            DataReportUtils.reportEvent("home_show_fromshare_textcal")
            intent.putExtra("from_calendar_text", false)
            val calendarTitle = intent.getStringExtra("calendar_title")
            val calendarDesc = intent.getStringExtra("calendar_desc")
            val createType = intent.getStringExtra("create_type") ?: "event_create"
            // Shared text becomes "<title> <description>", skipping empty parts
            var calendarText = ""
            if (!calendarTitle.isNullOrEmpty()) {
                calendarText = "$calendarTitle "
            }
            if (!calendarDesc.isNullOrEmpty()) {
                calendarText += calendarDesc
            }
            // Shared text with a create type other than event_create or memo_create falls through
            // as not handled.
            if (createType == "event_create") {
                ActivityNavigator.showOutlookRepeatDialog(activity) {
                    applyTitle(
                        calendarText,
                        it
                    )
                }
                return true to false
            }
            if (createType == "memo_create") {
                ActivityNavigator.openMemoEditor(
                    activity,
                    null,
                    null,
                    null,
                    calendarText,
                    false
                )
                return true to false
            }
        }
        // Reached for an unknown toPage or when no source flag is set.
        return false to true
    }

    private fun putCalendarUri(uri: Uri, callback: ResultCallbackActivity.IntentBuilder) {
        callback.putExtra("calendar_uri", uri)
    }

    private fun applyImageUris(imageUris: ArrayList<Uri?>, it: ActivityNavigator.EventEditorLauncher) {
        it.editQuick = false
        it.attachments = imageUris.filterNotNull()
    }

    private fun applyTitle(calendarText: String, it: ActivityNavigator.EventEditorLauncher) {
        // The combined shared text becomes the new event's title.
        it.calendarTitle = calendarText
        it.editQuick = false
    }

    private fun applyBundleDefaults(bundleData: Bundle, it: ActivityNavigator.EventEditorLauncher) {
        it.fromShortcut = bundleData.getBoolean("from_shortcut", false)
        // Same fallback order as the day_list page: explicit create time, then clicked date, then
        // now.
        var time = bundleData.getLong(
            "event_time_create",
            bundleData.getLong("event_date_click", System.currentTimeMillis())
        )
        it.timeCreate = time
        it.countdown = bundleData.getBoolean("event_type_countdown", false)
    }

}
