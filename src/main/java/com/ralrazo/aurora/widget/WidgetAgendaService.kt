package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.WidgetUtils
import config.TaskItemConfig
import app.calendar.model.AgendaBaseItem
import java.util.ArrayList

/**
 * Supplies the rows of the agenda collection widget.
 */
class WidgetAgendaService : RemoteViewsService() {

    private val serviceClass: Class<*>
        get() = WidgetAgendaService::class.java

    val itemLayout: Int
        get() = R.layout.widget_adapter_agenda_event

    inner class AgendaViewsFactory(
        private val context: Context,
        intent: Intent,
    ) : RemoteViewsFactory {

        private val items: MutableList<AgendaBaseItem> = ArrayList()
        private var resourceItem: TaskItemConfig? = null

        init {
            // Prepare a looper for this thread if it has none
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            // Loads at construction with updateWidget true, so placed widgets are told their list
            // data changed.
            loadItems(context, true)
        }

        fun loadItems(context: Context, updateWidget: Boolean) {
            val mSettingInfo = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(5)
            resourceItem = TaskItemConfig(mSettingInfo, itemLayout)
            items.clear()
            // Always today's events from the agenda widget's shared state; completed tasks are
            // dropped when the widget setting asks for it.
            val data = WidgetUtils.loadTodayEvents(CalendarAgendaWidget.state, mSettingInfo.widgetHideCompletedTask)
            items.addAll(data)
            // onDataSetChanged passes false, because notifying from inside it would request yet
            // another onDataSetChanged.
            if (updateWidget) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, serviceClass))
                // resourceItem was assigned just above, so the !! cannot fail here.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, resourceItem!!.layoutId)
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Ids are positions. With hasStableIds true, the host treats the same position as the same
         * row across reloads.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_loading_view)
        }

        /**
         * Null for a missing config or an out-of-range position, instead of throwing.
         */
        override fun getViewAt(position: Int): RemoteViews? {
            return if (resourceItem == null) {
                null
            } else if (position >= 0 && position < items.size) {
                buildAgendaViews(resourceItem!!, items[position], context)
            } else {
                null
            }
        }

        /**
         * The item builder's layouts must stay within this count.
         */
        override fun getViewTypeCount(): Int {
            return 10
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        override fun onCreate() {

        }

        override fun onDataSetChanged() {
            loadItems(context, false)
        }

        override fun onDestroy() {
            items.clear()
        }
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return AgendaViewsFactory(
                applicationContext,
                intent,
        )
    }
}
