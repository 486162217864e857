package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.WidgetUtils
import app.calendar.model.MoonPhaseData
import config.TaskItemConfig
import app.calendar.pager.EventTimeSource

/**
 * Same shape as the other day widgets. Here the rows mix one optional moon-phase entry with event
 * entries.
 */
class WidgetDayProService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetDayProViewsFactory(applicationContext, intent)
    }

    val widgetClass: Class<*>
        get() = WidgetDayProService::class.java

    val itemLayoutId: Int
        get() = R.layout.widget_adapter_day_pro_event

    /*
    Adapter
     */
    inner class WidgetDayProViewsFactory
    (private val context: Context, intent: Intent) : RemoteViewsFactory {
        // Holds Any because a MoonPhaseData can be placed ahead of the EventTimeSource entries.
        private val items = ArrayList<Any>()
        private var config: TaskItemConfig? = null
        override fun onCreate() {}
        override fun onDataSetChanged() {
            reloadItems(context, false)
        }

        override fun onDestroy() {
            items.clear()
        }

        override fun getCount(): Int {
            return items.size
        }

        // Returns null before config exists and for out-of-range positions. Entries that are
        // neither moon data nor an event also give null.
        override fun getViewAt(position: Int): RemoteViews? {
            if (config == null) {
                return null
            }
            return if (position in 0 until items.size) {
                val item = items[position]
                if (item is MoonPhaseData) {
                    MoonItemBinder.buildMoonView(
                        config!!,
                        context,
                        item,
                        R.layout.widget_adapter_day_pro_moonitem,
                        false
                    )
                } else if (item is EventTimeSource) {
                    if (item.event != null) {
                        DayWidgetEventItemBuilder.createItemViews(config!!, item.event, context)
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_loading_view)
        }

        override fun getViewTypeCount(): Int {
            return 10
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        fun reloadItems(context: Context, notify: Boolean) {
            val setting =
                WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(6)
            config = TaskItemConfig(setting, itemLayoutId)

            // The day comes from the day selected in the widget, not from today, so the list
            // follows that selection.
            val dayInt = CalendarDayProWidget.getInstance().getSelected().getCalendarInt()
            val hideCompleted = config?.settingInfo?.widgetHideCompletedTask ?: false
            val newItems: List<EventTimeSource> = WidgetUtils.loadDayItems(dayInt, 6, hideCompleted)

            items.clear()
            items.addAll(newItems)

            // A moon row is added only when the day has at least one item. An empty day shows no
            // rows rather than a lone moon row.
            if (!newItems.isEmpty()) {
                val phaseData: MoonPhaseData? =
                    MoonPhaseDataManager.getPhaseDataForDay(dayInt)
                if (null != phaseData) {
                    // The moon entry is inserted after addAll at index 0 so it always leads. For
                    // example, 3 events plus phase data gives 4 rows with the moon at 0.
                    items.add(0, phaseData)
                }
            }
            //item变化了 需要刷新
            if (notify) {
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(
                    ComponentName(
                        context,
                        widgetClass
                    )
                )
                manager.notifyAppWidgetViewDataChanged(ids, config!!.layoutId)
            }
        }

        // The Looper is prepared only when missing, since a second prepare on the same thread
        // throws. Loading here gives getCount data before the first onDataSetChanged.
        init {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }

            reloadItems(context, true)
        }
    }
}
