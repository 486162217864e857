package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import calendar.agenda.calendarplanner.agendaplanner.R

import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacing
import intent.ColorUtils
import config.TaskItemConfig

class WidgetTaskService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetTaskFactory(applicationContext, intent)
    }

    inner class WidgetTaskFactory(
        private val context: Context,
        intent: Intent
    ) : RemoteViewsFactory {
        private val items: MutableList<Any> = ArrayList()
        var config: TaskItemConfig? = null
        override fun onCreate() {
            // do nothing
        }

        override fun onDataSetChanged() {
            loadItems(context, false)
        }

        override fun onDestroy() {
            items.clear()
        }

        fun loadItems(context: Context, notify: Boolean) {
            // The config is rebuilt on every load, so setting changes reach the rows on the next
            // data refresh.
            val setting = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(11)
            config = TaskItemConfig(setting, itemLayoutId)
            val list = WidgetUtils.loadTaskList(CalendarWeekWidget.getDateState().calendarValues.getCalendarInt(), setting)
            // The list is cleared and refilled, so it is replaced, not appended to.
            items.clear()
            items.addAll(list)
            if(notify){
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(ComponentName(context, widgetClass))
                manager.notifyAppWidgetViewDataChanged(ids, config!!.layoutId)
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            val config = config ?: return null
            if (position < 0 || position >= items.size) return null
            val item = items[position]
            // Items are mixed. A Pair is a section header whose first value is the title, and a
            // non-String title becomes empty. Everything else is cast to EventInfo.
            if(item is Pair<*,*>){
                val row = RemoteViews(context.packageName, R.layout.widget_adapter_task_section_header)
                // A dark config draws black text, and the header uses that color at alpha 60.
                val textColor: Int = if (config.isLightTheme) Color.BLACK else Color.WHITE
                val headerColor = ColorUtils.withAlpha(textColor, 60)
                val title = (item.first as? String) ?: ""
                row.setTextViewText(R.id.tv_section_title, title)
                row.setTextColor(R.id.tv_section_title, headerColor)
                return row
            }else{
                val info = item as EventInfo
                val row = RemoteViews(context.packageName, config.layoutId)

                // 设置 item_bg
                if (config.widgetBg.bgImage == null) {
                    val opacity = config.settingInfo.opacity
                    // Integer math with opacity as a percent: dark at 50 gives 100*50*255/10000 =
                    // 127, and light at 50 gives 10*50*255/10000 = 12.
                    row.setInt(R.id.item_bg, "setImageAlpha", (if (config.isLightTheme) 100 else 10) * opacity * 255 / 10000)
                    row.setInt(
                        R.id.item_bg,
                        "setColorFilter",
                        if (config.isLightTheme) Color.parseColor("#F5F8FF") else Color.WHITE
                    )
                } else {
                    // With a skin background only opacity applies, e.g. 80 gives 80*255/100 = 204.
                    row.setInt(R.id.item_bg, "setImageAlpha", config.settingInfo.opacity * 255 / 100)
                }

                // 设置标题和时间（带删除线 + 透明度）
                val isTask = info.eventData is TaskBean
                // Only tasks can be done. Done lowers the title alpha to 60 and the checkbox to
                // 153, which is 60% of 255.
                val isDone = isTask && info.eventData.isEventDone()
                val textColor = if (config.isLightTheme) Color.BLACK else Color.WHITE
                val timeColor = ColorUtils.withAlpha(textColor, 40)
                val titleColor = ColorUtils.withAlpha(textColor, if (isDone) 60 else 100)

                // 设置标题
                row.setTextColor(R.id.item_day_title, titleColor)
                if (isDone) {
                    val spannable = SpannableStringBuilder()
                    spannable.append(info.eventData.eventTitle)
                    // The strikethrough covers the whole title.
                    spannable.setSpan(
                        StrikethroughSpan(),
                        0,
                        spannable.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    row.setTextViewText(R.id.item_day_title, spannable)
                    SpannedString(spannable)
                } else {
                    row.setTextViewText(R.id.item_day_title, info.eventData.eventTitle)
                }
                row.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time, R.id.item_day_loc)

                // 设置时间/地点颜色和字号
                row.setTextColor(R.id.item_day_time, timeColor)
                row.setTextColor(R.id.item_day_loc, timeColor)
                row.setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, config.titleTextSize)
                row.setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, config.timeTextSize)
                row.setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, config.timeTextSize)

                // 设置生日/任务图标颜色 + 透明度
                row.setInt(R.id.item_day_birthday, "setColorFilter", textColor)
                row.setInt(R.id.item_day_task, "setColorFilter", textColor)
                row.setInt(R.id.item_day_task, "setImageAlpha", if (isDone) 153 else 255)

                // 显示/隐藏图标
                row.setViewVisibility(
                    R.id.item_day_birthday,
                    if (info.eventData.isBirthdayType) View.VISIBLE else View.GONE
                )
                row.setViewVisibility(R.id.item_day_task, if (isTask) View.VISIBLE else View.GONE)
                if(isTask){
                    // Tasks get their own fill-in on task_click_area, separate from the row click.
                    // The click area is hidden for non-tasks.
                    val pendingIntent = WidgetUtils.createTaskClickIntent(
                        info.eventData.taskSyncId,
                        info.eventData.dueDateTime ?: 0L
                    )
                    row.setOnClickFillInIntent(R.id.task_click_area, pendingIntent)
                    row.setImageViewResource(
                        R.id.item_day_task, if (isDone) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
                    )
                }
                row.setViewVisibility(R.id.task_click_area, if(isTask) View.VISIBLE else View.GONE)

                // Time shows only with a due date, and only for a timed item or one not dated
                // today. An all-day item today uses INVISIBLE, which keeps the row's spacing.
                if((info.eventData as? TaskBean)?.dueDateTime!=null && (!info.eventData.isAllDayType || !CalendarDates.isToday(info.startMillis))){
                    row.setViewVisibility(R.id.item_day_time, View.VISIBLE)
                    // Today's items get a time label; other days get the date in displayFormat.
                    val time = if(CalendarDates.isToday(info.startMillis)){
                        CalendarTextFormatter.formatEventTimeLabel(info, context, displayFormat)
                    }else{
                        CalendarDates.formatDate(info.startMillis, displayFormat)
                    }
                    row.setTextViewText(R.id.item_day_time, time)
                }else{
                    row.setViewVisibility(R.id.item_day_time, View.INVISIBLE)
                }

                val loc = (info.eventData as? EventBean)?.location
                // Location shows only for an EventBean with a non-empty location and only when the
                // setting allows it.
                val show = loc?.takeIf { it.isNotEmpty() && config.settingInfo.widgetLocationShow }
                if(show!=null){
                    row.setTextViewText(R.id.item_day_loc, show)
                    row.setViewVisibility(R.id.item_day_loc, View.VISIBLE)
                }else{
                    row.setViewVisibility(R.id.item_day_loc, View.GONE)
                }

                // 设置点击事件
                row.setOnClickFillInIntent(
                    R.id.rl_root,
                    WidgetUtils.createEventClickIntent(info.eventData)
                )
                return row
            }
        }

        override fun getLoadingView(): RemoteViews? {
            // This view is shown while rows are being produced.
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

        init {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            // The first load does not notify; later reloads come through onDataSetChanged.
            loadItems(context, false)
        }
    }

    private val widgetClass: Class<*>
    get() = WidgetTaskService::class.java
    val itemLayoutId: Int
    get() = R.layout.widget_adapter_task

    /**
     * The pattern is computed once per service instance and shared by every row.
     */
    private val displayFormat: String = DateFormatUtils.buildDatePattern(false, true, true, false, true, true, false)
}
