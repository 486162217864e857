package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.WidgetUtils
import config.TaskItemConfig
import app.calendar.date.CalendarDates
import intent.ColorUtils
import java.util.ArrayList
import kotlin.math.abs
import kotlin.text.isNullOrBlank

/**
 * Countdown list: each event row shows how many days it lies from today, plus an Upcoming or Past
 * label.
 */
class WidgetCountdownService: RemoteViewsService() {

    private val serviceClass: Class<*>
        get() = WidgetCountdownService::class.java

    val itemLayout: Int
        get() = R.layout.widget_adapter_countdown_event

    inner class CountdownViewsFactory(
        private val context: Context,
        intent: Intent,
    ) : RemoteViewsFactory {

        private val items: MutableList<EventBean> = ArrayList()
        private var resourceItem: TaskItemConfig? = null

        init {
            // Prepare a looper for this thread if it has none
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            loadItems(context, true)
        }

        fun loadItems(context: Context, updateWidget: Boolean) {
            // Day counts are measured from today's start as taken here, not from the time each row
            // is drawn.
            baseTime = CalendarDates.getTodayStartMillis()
            val mSettingInfo = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(4)
            val data = WidgetUtils.loadCountdownEvents(baseTime, mSettingInfo.upcomingType)
            resourceItem = TaskItemConfig(mSettingInfo, itemLayout)
            items.clear()
            items.addAll(data)
            if (updateWidget) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, serviceClass))
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, resourceItem!!.layoutId)
            }
        }

        override fun onDataSetChanged() {
            loadItems(context, false)
        }

        override fun onCreate() {

        }

        override fun onDestroy() {
            items.clear()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            return if (resourceItem == null) {
                null
            } else if (position >= 0 && position < items.size) {
                val item = items[position]
                val remoteViews = RemoteViews(context!!.packageName, resourceItem!!.layoutId)
                // Whole days between the event's day start and today's start. An event day 3 days
                // ahead gives 259,200,000 / 86,400,000 = 3; one 2 days back gives -2.
                val baseDay = dayOffset(item)
                // text color
                val dayColor = if(baseDay >= 0) "#FF912A" else "#74C34A"
                remoteViews.setTextColor(R.id.text_event_day, Color.parseColor(dayColor))
                // upcoming
                if(baseDay >= 0 && items.indexOfFirst { dayOffset(it) >= 0 } == position) {
                    remoteViews.setTextViewText(R.id.text_event_type, context.getString(R.string.general_upcoming))
                    remoteViews.setViewVisibility(R.id.text_event_type, View.VISIBLE)
                }
                // past
                else if (baseDay < 0 && items.indexOfFirst { dayOffset(it) < 0 } == position) {
                    remoteViews.setTextViewText(R.id.text_event_type, context.getString(R.string.general_past))
                    remoteViews.setViewVisibility(R.id.text_event_type, View.VISIBLE)
                }
                // gone
                else {
                    // Every other row hides the label rather than leaving it empty, so it takes no
                    // space.
                    remoteViews.setViewVisibility(R.id.text_event_type, View.GONE)
                }
                // Two days back shows "2 D"; the colour set above tells past from future.
                remoteViews.setTextViewText(R.id.text_event_day, "${abs(baseDay)} D")
                remoteViews.setTextViewText(R.id.text_event_title, item.eventTitle)
                remoteViews.setTextViewText(R.id.text_event_time, CalendarDates.formatDate(item.startTime.time, "MM.dd.yyyy EEE"))
                // An event with no colorInt of its own falls back to the colour the helper
                // computes.
                remoteViews.setInt(R.id.view_type, "setColorFilter", item.colorInt ?: EventReminderHelper.getEventColorInt(item))
                resourceItem?.let { resourceItem ->
                    if(item.location.isNullOrBlank() || !resourceItem.settingInfo.widgetLocationShow) {
                        remoteViews.setViewVisibility(R.id.text_event_loc, View.GONE)
                    } else {
                        remoteViews.setViewVisibility(R.id.text_event_loc, View.VISIBLE)
                        remoteViews.setTextViewText(R.id.text_event_loc, item.location)
                    }
                    remoteViews.setTextViewTextSize(R.id.text_event_title, TypedValue.COMPLEX_UNIT_SP, resourceItem.titleTextSize)
                    remoteViews.setTextViewTextSize(R.id.text_event_time, TypedValue.COMPLEX_UNIT_SP, resourceItem.subTextSize)
                    remoteViews.setTextViewTextSize(R.id.text_event_loc, TypedValue.COMPLEX_UNIT_SP, resourceItem.subTextSize)
                    // A skin takes priority. Without one, useDarkText picks black or white.
                    val textColor = when {
                        resourceItem.settingInfo.skinId != null -> SkinHelper.getTextColorShadeFromEntry(resourceItem.skinEntry, 100)
                        resourceItem.isLightTheme -> Color.BLACK
                        else -> Color.WHITE
                    }
                    // Title, type, and time/location pass 100, 30 and 38 to withAlpha, so the
                    // secondary text is lighter than the title.
                    remoteViews.setTextColor(R.id.text_event_title, ColorUtils.withAlpha(textColor, 100))
                    remoteViews.setTextColor(R.id.text_event_type, ColorUtils.withAlpha(textColor, 30))
                    remoteViews.setTextViewTextSize(R.id.text_event_type, TypedValue.COMPLEX_UNIT_SP, resourceItem.typeTextSize)
                    remoteViews.setTextViewTextSize(R.id.text_event_day, TypedValue.COMPLEX_UNIT_SP, resourceItem.dayTextSize)
                    remoteViews.setTextColor(R.id.text_event_time, ColorUtils.withAlpha(textColor, 38))
                    remoteViews.setTextColor(R.id.text_event_loc, ColorUtils.withAlpha(textColor, 38))
                    remoteViews.setInt(R.id.text_event_birthday, "setColorFilter", textColor)
                }
                remoteViews.setViewVisibility(R.id.text_event_birthday, if(item.isBirthdayType) View.VISIBLE else View.GONE)
                // fill data
                val fillInIntent = Intent()
                fillInIntent.putExtra("event_sync_id", item.syncId)
                fillInIntent.putExtra("group_sync_id", item.groupSyncId)
                fillInIntent.putExtra("event_date_click", item.startTime.time)
                remoteViews.setOnClickFillInIntent(R.id.rl_root, fillInIntent)
                remoteViews
            } else {
                null
            }
        }

        private fun dayOffset(item: EventBean): Int {
            return Math.round((CalendarDates.getDayStartMillis(item.startTime.time) - baseTime) / (1000.0 * 60 * 60 * 24)).toInt()
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context!!.packageName, R.layout.widget_loading_view)
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

    }

    /**
     * Shared by every factory this service creates.
     */
    var baseTime: Long = 0

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return CountdownViewsFactory(
                applicationContext,
                intent,
        )
    }

}
