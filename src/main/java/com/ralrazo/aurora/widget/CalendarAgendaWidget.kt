package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The agenda widget: the events of the coming days from today, under day headers (WidgetAgendaService).
 */
class CalendarAgendaWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000053

    fun updateAllWidgets(context: Context) {
        state.refreshIfChanged()
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_AGENDA, R.layout.widget_calendar_agenda, WidgetAgendaService::class.java,
            REFRESH_ACTION, getAppString(context, R.string.general_agenda), state.dayMillis
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarAgendaWidget.REFRESH"

        /** The agenda starts at this day for every placed agenda widget. */
        val state = WidgetDateState()

        @JvmStatic
        fun getDateState(): WidgetDateState = state
    }
}
