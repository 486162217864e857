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
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.WidgetUtils
import app.calendar.model.MoonPhaseData
import config.TaskItemConfig
import app.calendar.pager.EventTimeSource

class WidgetDayService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetDayViewsFactory(applicationContext, intent)
    }

    val widgetClass: Class<*>
        get() = WidgetDayService::class.java

    val itemLayoutId: Int
        get() = R.layout.widget_adapter_day_event

    /*
    Adapter
     */
    inner class WidgetDayViewsFactory
    (private val context: Context, intent: Intent) : RemoteViewsFactory {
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

        override fun getViewAt(position: Int): RemoteViews? {
            if (config == null) {
                return null
            }
            // The size is read once and passed to the row builder. It includes the moon row, so
            // when phase data exists the first event has position 1, for example position 1 of 4.
            val size = count
            return if (position in 0 until size) {
                val item = items[position]
                if (item is MoonPhaseData) {
                    MoonItemBinder.buildMoonView(
                        config!!,
                        context,
                        item,
                        R.layout.widget_adapter_day_moonitem
                    )
                } else if (item is EventTimeSource) {
                    if (item.event != null) {
                        DayWidgetLineItemBuilder.createLineItemViews(config!!, item.event, context,position,size)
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

       // The context may be null only when notify is false. The notify path dereferences it with
       // !!.
       fun reloadItems(context: Context?, notify: Boolean) {
            val setting =
                WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(0)
            config = TaskItemConfig(setting, itemLayoutId)

            val dayInt: Int = EventDataCenter.currentDay().dayInt()
            val hideCompleted = config?.settingInfo?.widgetHideCompletedTask ?: false
            val newItems =
                WidgetUtils.loadDayItems(dayInt, 0, hideCompleted)
            items.clear()
            items.addAll(newItems)
            //获取月相
            if (!newItems.isEmpty()) {
                // As in the other day widgets, phase data is looked up only for a non-empty day
                // and placed at index 0.
                val phaseData: MoonPhaseData? =
                    MoonPhaseDataManager.getPhaseDataForDay(dayInt)
                if (null != phaseData) {
                    items.add(0, phaseData)
                }
            }
            //item变化了 需要刷新
            if (notify) {
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(
                    ComponentName(
                        context!!,
                        widgetClass
                    )
                )
                manager.notifyAppWidgetViewDataChanged(ids, config!!.layoutId)
            }
        }

        init {
            // The Looper is prepared only if the thread has none, because a second prepare throws.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }

            // The initial load notifies every widget instance of this class so they pick up the
            // list.
            reloadItems(context, true)
        }
    }
}
