package com.ralrazo.aurora.widget

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.EventDataCenter
import config.TaskItemConfig
import app.calendar.model.EventInfo
import java.util.ArrayList

/**
 * Day board lists. Each factory serves one section, chosen by the intent that bound it.
 */
class WidgetDayBoardService : RemoteViewsService() {

    companion object

    inner class DayBoardViewsFactory(
        private val context: Context,
        intent: Intent,
    ) : RemoteViewsFactory {

        /**
         * A missing extra falls back to the events section.
         */
        private val section = intent.getStringExtra("day_board_section")
                ?: "events"
        private val items: MutableList<EventInfo> = ArrayList()
        /**
         * Assigned in loadItems, which init calls, so it is set before any getter runs.
         */
        private lateinit var widgetResourceItem: TaskItemConfig

        init {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            loadItems()
        }

        fun loadItems() {
            val info = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(12)
            widgetResourceItem = TaskItemConfig(info, R.layout.widget_adapter_day_board_event)
            // The day is reread on each load, so an onDataSetChanged after midnight switches to
            // the new day.
            val date = EventDataCenter.todayState().dayIndex()
            items.clear()
            items.addAll(DayWidgetItemBuilder.filterWidgetItems(date, section, info))
        }

        override fun onDataSetChanged() {
            loadItems()
        }

        override fun onCreate() = Unit

        override fun onDestroy() {
            items.clear()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            // Out-of-range positions return null rather than throwing.
            if (position !in items.indices) {
                return null
            }
            // Rows are drawn as done only in the "tasks" section.
            return DayWidgetItemBuilder.createItemViews(
                    widgetResourceItem,
                    items[position],
                    context,
                    section == "tasks",
            )
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_loading_view)
        }

        override fun getViewTypeCount(): Int = 1

        /**
         * Position-based ids; they stay stable only while the section order is unchanged between
         * loads.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun hasStableIds(): Boolean = true
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return DayBoardViewsFactory(applicationContext, intent)
    }
}
