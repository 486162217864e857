package com.ralrazo.aurora.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.activity.WidgetActivity
import com.ralrazo.aurora.firebase.DataReportUtils

/**
 * The screen every widget tap opens. The widget's pending intent names what was tapped
 * (widget_action_type, with the widget id and the time it shows); a list row adds its fill-in
 * extras (an event, task or memo id). The tap becomes a calendarpage link that CalendarLinkRouter
 * hands to the main screen, or the widget gallery for a settings button, and the screen closes.
 */
class WidgetMessageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionType = intent.getIntExtra("widget_action_type", 0)
        val selectTime = intent.getLongExtra("app_widget_select_time", System.currentTimeMillis())
        DataReportUtils.reportEvent("widget_click_total")
        if (actionType in ACTION_WIDGET_SETTINGS until ACTION_WIDGET_SETTINGS * 2) {
            startActivity(Intent(this, WidgetActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
            return
        }
        intent.putExtra("noti_url", linkFor(intent, actionType, selectTime))
        if (!CalendarLinkRouter.dispatchIntent(this, intent)) {
            CalendarLinkRouter.openSplash(this)
        }
        finish()
    }

    private fun linkFor(intent: Intent, actionType: Int, selectTime: Long): String {
        val taskId = intent.getStringExtra("task_id")
        val eventSyncId = intent.getStringExtra("event_sync_id")
        val memoSyncId = intent.getStringExtra("memo_sync_id")
        // A row's own extras win over the widget's action: they say which item was tapped.
        return when {
            taskId != null -> CalendarLinkRouter.buildTaskUri(
                "task_detail", taskId, intent.getLongExtra("task_date_click", selectTime)
            )
            eventSyncId != null -> CalendarLinkRouter.buildEventUri(
                "event_detail", eventSyncId, intent.getStringExtra("group_sync_id"),
                intent.getLongExtra("event_date_click", selectTime)
            )
            memoSyncId != null -> CalendarLinkRouter.buildMemoUri("memo_detail", memoSyncId)
            else -> when (actionType) {
                ACTION_CREATE_EVENT -> timeLink("event_create", "event_time_create", selectTime)
                ACTION_CREATE_TASK -> timeLink("task_create", "task_time_create", selectTime)
                ACTION_OPEN_TASKS -> timeLink("task_tab", "widget_time_mills", selectTime)
                ACTION_OPEN_MEMO -> CalendarLinkRouter.buildSplashUri(null, "memo_tab").toString()
                ACTION_OPEN_PRO -> timeLink("normal_pro", "pro_from_path", "widget")
                ACTION_OPEN_MONTH -> timeLink("month_view", "widget_time_mills", selectTime)
                // A date tap follows the widget's "tap date opens" setting: 1 the day list, else
                // the calendar at that date.
                ACTION_OPEN_DAY -> if (intent.getIntExtra("widget_tap_date_open", 0) == 1) {
                    timeLink("day_list", "event_date_click", selectTime)
                } else {
                    timeLink("calendar_view", "widget_time_mills", selectTime)
                }
                else -> timeLink("calendar_view", "widget_time_mills", selectTime)
            }
        }
    }

    private fun timeLink(path: String, key: String, time: Long): String {
        val bundle = Bundle()
        bundle.putLong(key, time)
        return CalendarLinkRouter.buildSplashUri(bundle, path).toString()
    }

    private fun timeLink(path: String, key: String, value: String): String {
        val bundle = Bundle()
        bundle.putString(key, value)
        return CalendarLinkRouter.buildSplashUri(bundle, path).toString()
    }

    companion object {
        const val ACTION_CREATE_EVENT = 100001
        const val ACTION_ITEM_CLICK = 100002
        const val ACTION_OPEN_DAY = 100020
        const val ACTION_OPEN_EVENT = 100004
        const val ACTION_OPEN_MEMO = 100005
        const val ACTION_OPEN_PRO = 100008
        const val ACTION_CREATE_TASK = 100099
        const val ACTION_OPEN_TASKS = 100199
        const val ACTION_OPEN_MONTH = 10000003

        /** The settings buttons' codes run from here to 1999999; they all open the widget gallery. */
        const val ACTION_WIDGET_SETTINGS = 1000000
    }
}
