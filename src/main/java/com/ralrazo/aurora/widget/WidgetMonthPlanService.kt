package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import calendar.agenda.calendarplanner.agendaplanner.R

import app.calendar.date.CalendarDates
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacing
import config.TaskItemConfig

class WidgetMonthPlanService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetMonthPlanFactory(applicationContext, intent)
    }

    inner class WidgetMonthPlanFactory(
        private val context: Context,
        intent: Intent
    ) : RemoteViewsFactory {
        private val events: MutableList<EventBean> = ArrayList()
        var config: TaskItemConfig? = null
        override fun onCreate() {
            // do nothing
        }

        override fun onDataSetChanged() {
            loadEvents(context, false)
        }

        override fun onDestroy() {
            events.clear()
        }

        /** The events of the day picked in the widget's month grid (today until one is picked). */
        fun loadEvents(context: Context, notify: Boolean) {
            val setting = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(7)
            config = TaskItemConfig(setting, R.layout.widget_adapter_month_plan_event)
            val dayInt = CalendarMonthPlanWidget.selectionHelper.getSelected().getCalendarInt()
            events.clear()
            WidgetUtils.loadDayItems(dayInt, 7, setting.widgetHideCompletedTask)
                .mapNotNullTo(events) { it.event?.eventData as? EventBean }
            if (notify) {
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(ComponentName(context, CalendarMonthPlanWidget::class.java))
                manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_listView)
            }
        }

        override fun getCount(): Int {
            return events.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            // Without a config there is no row layout to inflate, so no row is built.
            val config = config ?: return null
            // Positions outside the current list return null instead of throwing.
            if (position < 0 || position >= events.size) return null
            val item = events[position]
            val row = RemoteViews(context.packageName, config.layoutId)

            // An explicit colorInt on the event wins; only a null one falls back to
            // EventReminderHelper.
            row.setInt(
                R.id.widget_event_category, "setColorFilter", item.colorInt
                    ?: EventReminderHelper.getEventColorInt(item)
            )

            // 设置标题
            row.setTextViewText(R.id.widget_event_title, item.title)

            // 设置时间

            val time = if (item.allDay) MainApplication.getLocalizedString(R.string.event_all_day)
            else if (item.durationDays() > 1) {
                // A multi-day event that starts after midnight shows its start date. One that
                // starts exactly at the start of its day gets the all-day label: 00:00 gives
                // all-day, 09:30 gives the date.
                if (item.startTime.time > CalendarDates.getDayStartMillis(item.startTime.time))
                    DateFormatUtils.formatDateDefault(item.startTime.time)
                else MainApplication.getLocalizedString(R.string.event_all_day)
            } else {
                DateFormatUtils.formatDateDefault(item.startTime.time)+ " - " +
                        DateFormatUtils.formatDateDefault(item.endTime.time)
            }
            row.setTextViewText(R.id.widget_event_date, time)
            row.setTightLetterSpacing(R.id.widget_event_title, R.id.widget_event_date)
            // The title uses shade 100 and the date shade 40 of the same skin text color, so the
            // date reads dimmer.
            row.setTextColor(
                R.id.widget_event_title,
                SkinHelper.getTextColorShadeFromEntry(config.skinEntry, 100)
            )
            row.setTextColor(
                R.id.widget_event_date,
                SkinHelper.getTextColorShadeFromEntry(config.skinEntry, 40)
            )
            row.setTextViewTextSize(R.id.widget_event_title, TypedValue.COMPLEX_UNIT_SP, config.eventTitleTextSize)
            row.setTextViewTextSize(R.id.widget_event_date, TypedValue.COMPLEX_UNIT_SP, config.dateTextSize)
            // 点击事件
            val fillInIntent = Intent().apply {
                // These extras are merged into the collection's click template, so the keys must
                // match what the receiving screen reads.
                putExtra("event_sync_id", item.syncId)
                putExtra("group_sync_id", item.groupId)
                putExtra("event_date_click", item.startTime.time)
            }

            row.setOnClickFillInIntent(
                R.id.rl_root,
                fillInIntent
            )
            return row
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 10
        }

        /**
         * Ids are positions, so they stay stable only while the list order does not change.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        init {
            // The factory may be built on a thread without a Looper. Looper.prepare throws if one
            // already exists, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            loadEvents(context, true)
        }
    }
}
