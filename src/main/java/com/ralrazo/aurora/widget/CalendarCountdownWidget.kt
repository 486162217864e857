/*
 * Redraws every placed countdown widget by passing its setting type, layout, list service, refresh
 * action and localized title to updateListWidgets. A system update and a tap carrying this
 * widget's own refresh action both take that path. Unlike the agenda widget, it passes no day and
 * refreshes no date state first.
 */
package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The countdown widget (pro): the countdown events, upcoming first, with their day counts (WidgetCountdownService).
 */
class CalendarCountdownWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        // Any action other than this widget's own refresh action is ignored.
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000043

    fun updateAllWidgets(context: Context) {
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_COUNT_DOWN, R.layout.widget_calendar_countdown, WidgetCountdownService::class.java,
            REFRESH_ACTION, getAppString(context, R.string.event_countdown)
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarCountdownWidget.REFRESH"

    }
}
