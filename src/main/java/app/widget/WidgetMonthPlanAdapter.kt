package app.widget

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.calendar.date.CalendarDates
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.setTightLetterSpacingForViews
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig
import skin.SkinViewHolder

class WidgetMonthPlanAdapter : BaseAdapter() {

    private val events = ArrayList<EventBean>()

    private var config: TaskItemConfig? = null

    /**
     * Clears the event list, so the return value is always false here.
     */
    fun updateSettings(setting: WidgetSettingInfo?): Boolean {
        config = setting?.let { TaskItemConfig(it, R.layout.widget_adapter_month_plan_event) }
        events.clear()
        notifyDataSetChanged()
        return events.size != 0
    }


    override fun getCount(): Int {
        return events.size
    }

    /**
     * Returns the position itself, not the event.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Positions outside the event list yield no view.
        if (position in events.indices) {
            // config is only set in updateSettings, which must run before any view is requested.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(config!!.layoutId, parent, false)
            val holder = SkinViewHolder.createViewHolder(view)
            val bean = events[position]
            // The event's own color is used when set, otherwise the color from
            // EventReminderHelper.
            holder.setImageTintColorAt(R.id.widget_event_category, bean.colorInt ?: EventReminderHelper.getEventColorInt(bean))
            holder.setTextOrGoneAt(R.id.widget_event_title, bean.title)

            val eventText = when {
                bean.allDay -> {
                    holder.getString2(R.string.event_all_day)
                }
                // Multi-day events show only their start time, or the all-day label when they
                // start exactly at midnight.
                bean.durationDays() > 1 -> {
                    val time = bean.startTime.time
                    // 开始时间不在当天零点时显示具体时间
                    if (time > CalendarDates.getDayStartMillis(bean.startTime.time)) {
                        DateFormatUtils.formatTime(time)
                    } else {
                        holder.getString2(R.string.event_all_day)
                    }
                }
                else -> {
                    "${DateFormatUtils.formatTime(bean.startTime.time)} - ${DateFormatUtils.formatTime(bean.endTime.time)}"
                }
            }

            holder.setTextOrGoneAt(R.id.widget_event_date, eventText)

            holder.setTextSizeAt(R.id.widget_event_title, TypedValue.COMPLEX_UNIT_SP, config!!.titleTextSize)
            holder.setTextSizeAt(R.id.widget_event_date, TypedValue.COMPLEX_UNIT_SP,  config!!.dateTextSize)
            holder.setTightLetterSpacingForViews(R.id.widget_event_title, R.id.widget_event_date)

            // Title uses shade 100 of the base color and the date shade 40, so the date looks
            // lighter than the title.
            holder.setTextColorAt(R.id.widget_event_title, SkinHelper.getTextColorShadeFromEntry(config!!.skinEntry, 100))
            holder.setTextColorAt(R.id.widget_event_date, SkinHelper.getTextColorShadeFromEntry(config!!.skinEntry, 40))
            return view
        }
        return null
    }
}
