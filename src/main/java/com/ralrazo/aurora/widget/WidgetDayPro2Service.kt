package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.utils.WidgetUtils
import config.TaskItemConfig
import app.calendar.pager.EventTimeSource

/**
 * Supplies the list rows for this day widget. The factory is an inner class so that it can read
 * this service's widgetClass and itemLayoutId.
 */
class WidgetDayPro2Service : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetDayPro2ViewsFactory(applicationContext, intent)
    }

    val widgetClass: Class<*>
        get() = WidgetDayPro2Service::class.java

    val itemLayoutId: Int
        get() = R.layout.widget_adapter_day_pro2_event

    /*
    Adapter
     */
    inner class WidgetDayPro2ViewsFactory
    (private val context: Context, intent: Intent) : RemoteViewsFactory {
        // Each entry becomes a moon row when getFallback() is non-null. Otherwise it becomes an
        // event row.
        private val items = ArrayList<EventTimeSource>()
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

        // Returns null until config is loaded, and for positions outside the list. For a null row
        // the host shows the loading view.
        override fun getViewAt(position: Int): RemoteViews? {
            if (config == null) {
                return null
            }
            return if (position in 0 until items.size) {
                val item: EventTimeSource = items.get(position)
                val count = items.size
                // Only the last row gets isEnd. For example, with 5 items only position 4 is the
                // end.
                val isEnd = (position == count - 1)
                val moonphaseData = item.fallback
                // Moon data is checked first, so an item that has both fallback data and an event
                // is drawn as a moon row.
                if (null != moonphaseData) {
                    MoonItemBinder.buildMoonView(config!!, context, moonphaseData, R.layout.widget_adapter_day_pro2_moonitem)
                } else if (item.event != null) {
                    DayWidgetProItemBuilder.createItemViews(config!!, item.event, context, isEnd)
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

        // Called with notify true only from init. onDataSetChanged passes false because the host
        // is already refreshing, and notifying from there would ask for another refresh.
        fun reloadItems(context: Context, notify: Boolean) {
            val setting =
                WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(8)
            // A new config is built on every reload, so the hide-completed setting is read fresh
            // each time.
            config = TaskItemConfig(setting, itemLayoutId)

            val dayInt: Int = EventDataCenter.currentDay().dayInt()
            val hideCompleted = config?.settingInfo?.widgetHideCompletedTask ?: false
            val newItems: List<EventTimeSource> =
                WidgetUtils.loadDayItems(dayInt, 8, hideCompleted)
            //变化了，重新应用item
            if (config!!.layoutId != itemLayoutId) {
                config!!.updateLayoutId(itemLayoutId)
            }
            // The list is replaced wholesale. An empty result leaves the widget with zero rows.
            items.clear()
            items.addAll(newItems)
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

        init {
            // The factory may be built on a thread without a Looper. Looper.prepare throws if the
            // thread already has one, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }

            reloadItems(context, true)
        }
    }
}
