package app.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.model.ReminderInfo
import com.ralrazo.aurora.utils.DateFormatUtils
import com.youth.banner.adapter.BannerAdapter
import skin.SkinViewHolder

/**
 * Banner adapter for lock-screen reminders; compact forces white text on every field.
 */
class ScreenLockCategoryAdapter(data: List<ReminderInfo>, private val compact: Boolean = false) : BannerAdapter<ReminderInfo?, SkinViewHolder?>(data) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): SkinViewHolder {
        return SkinViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.layout_screen_lock_cat_item, parent, false))
    }

    public override fun onBindView(holder: SkinViewHolder?, data: ReminderInfo?, position: Int, size: Int) {
        // Null data or holder leaves the page unbound.
        if (data == null || holder == null) return
        holder.setTextOrGoneAt(R.id.banner_task_name, data.getTaskContext())
        val taskTime = DateFormatUtils.formatTaskTimeLong(holder.context, data.getTaskTime())
        holder.setTextOrGoneAt(R.id.banner_task_time, taskTime)
        // Uses the raw group name, unlike the display-name lookup in ScreenLockTaskAdapter.
        holder.setTextOrGoneAt(R.id.banner_task_category, EventRepository.getGroupName(data.getGroupId()))
        holder.setTextOrGoneAt(R.id.banner_task_location, data.getLocation())
        // Colors are set only when compact, so non-compact pages keep their layout colors.
        if (compact) {
            holder.setTextColorAt(R.id.banner_task_name, Color.WHITE)
            holder.setTextColorAt(R.id.banner_task_time, Color.WHITE)
            holder.setTextColorAt(R.id.banner_task_category, Color.WHITE)
            holder.setTextColorAt(R.id.banner_task_location, Color.WHITE)
        }
    }
}
