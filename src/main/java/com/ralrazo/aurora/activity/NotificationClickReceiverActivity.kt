package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Bundle
import app.promotion.PromotionNotifier
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils

/**
 * The screen every notification opens: it reports the tap, hands the link the notification
 * carries ("noti_url", or for a reminder the detail page of its event or task) to
 * CalendarLinkRouter, or opens the splash when the link leads nowhere,
 * and closes at once. The promotion notifications open their promotion page.
 */
class NotificationClickReceiverActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        when (intent.getStringExtra("notification_type")) {
            "type_pro_active" -> {
                PromotionNotifier.openFromIntent(this, intent)
                finish()
                return
            }
            "type_event_reminder" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.notifEventremindClick)
                intent.putExtra(
                    "noti_url", CalendarLinkRouter.buildEventUri(
                        "event_detail", intent.getStringExtra("event_sync_id"),
                        intent.getStringExtra("group_sync_id"), intent.getLongExtra("event_date_click", -1L)
                    )
                )
            }
            "type_task_reminder" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.notifTaskremindClick)
                intent.putExtra(
                    "noti_url", CalendarLinkRouter.buildTaskUri(
                        "task_detail", intent.getStringExtra("task_id"), intent.getLongExtra("event_date_click", -1L)
                    )
                )
            }
            "type_pin" -> {
                DataReportUtils.reportEvent(AnalyticsEvents.notifResidentClickTotal)
                when (intent.getStringExtra("button")) {
                    "pin_reminder_event" -> DataReportUtils.reportEvent(AnalyticsEvents.notifResidentClickEvent)
                    "pin_reminder_memo" -> DataReportUtils.reportEvent(AnalyticsEvents.notifResidentClickMemo)
                    "pin_reminder_close" -> DataReportUtils.reportEvent(AnalyticsEvents.notifResidentClickClose)
                }
            }
        }
        if (!CalendarLinkRouter.dispatchIntent(this, intent)) {
            CalendarLinkRouter.openSplash(this)
        }
        finish()
    }
}
