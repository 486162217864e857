package app.adapter

import android.content.Context
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinBaseAdapter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.DateFormatUtils
import skin.SkinViewHolder

class EventHistoryAdapter : SkinBaseAdapter() {

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.adapter_event_history_template
    }

    override fun onBindViewHolder(skinViewHolder: SkinViewHolder, position: Int) {
        // Null items are skipped, leaving the holder's previous content in place.
        val item = getItem(position) as EventBean? ?: return
        bindItemClick(skinViewHolder, item, position)
        skinViewHolder.setTextKeepVisibleAt(R.id.history_template_title, item.title)
        val context = skinViewHolder.context

        val text = formatTimeRange(context, item)

        skinViewHolder.setTextOrGoneAt(R.id.history_template_time, text)
        // Both location views are hidden for blank locations; setTextOrGoneAt alone would leave
        // the icon visible.
        skinViewHolder.setVisibleAt(R.id.history_template_location_icon, item.location.isNotBlank())
        skinViewHolder.setVisibleAt(R.id.history_template_location, item.location.isNotBlank())
        skinViewHolder.setTextOrGoneAt(R.id.history_template_location, item.location)
        // The colour strip's skin spec is built from the event's group id, e.g.
        // "shape_rect_solid:<groupId>_corners:2".
        skinViewHolder.setSkinBackground(R.id.history_template_color, "shape_rect_solid:" + EventReminderHelper.getEventGroupId(item) + "_corners:2")
    }

    fun formatTimeRange(context: Context, bean: EventBean): String {
        // All-day events show a fixed label instead of start and end times.
        return if (bean.allDay) {
            context.getString(R.string.event_all_day)
        } else {
            DateFormatUtils.formatDate(bean.startTime.time) +
                    " - " +
                    DateFormatUtils.formatDate(bean.endTime.time)
        }
    }
}
