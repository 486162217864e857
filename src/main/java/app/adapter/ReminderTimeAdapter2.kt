package app.adapter

import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.ViewHelperHolder
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.ReminderRepeat
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import skin.SkinViewHolder

/**
 * Rows show reminder times relative to baseTime; items may be absolute times (Long) or repeating
 * reminders (ReminderRepeat). Other item types get no text set.
 */
class ReminderTimeAdapter2(val showDelete: Boolean, val baseTime: Long) : SkinViewHolderAdapter() {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.event_reminder_time_item
    }

    override fun createHolder(view: View, viewType: Int): ViewHelperHolder {
        return SkinViewHolder(view).also {
            // Holders are never recycled, so each row keeps the views and state bound here.
            it.setIsRecyclable(false)
        }
    }

    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        bindItemClick(holder, items[position], position)
        val item = getItem(position)
        if (item is Long) {
            // The literal true is passed positionally before includeDate; keep argument order when
            // changing the call.
            val text = EventReminderHelper.getReminderTimeText(
                holder.getContext(),
                baseTime,
                item,
                true,
                includeDate = true
            )
            holder.setTextOrGoneAt(R.id.reminder_time, text)
        } else if (item is ReminderRepeat) {
            val repeatType = item.repeat.repeatType
            // Only repeat types 1 to 4 and 8 have a label; any other type yields an empty prefix,
            // so the row shows just the leading space and the time.
            val text =
                when (repeatType) {
                    1 -> {
                        holder.getString2(R.string.every_day)
                    }

                    2 -> {
                        holder.getString2(R.string.every_week)
                    }

                    3 -> {
                        holder.getString2(R.string.every_month)
                    }

                    4 -> {
                        holder.getString2(R.string.every_year)
                    }

                    8 -> {
                        // Type 8 always shows 100 days here, whatever interval the reminder itself
                        // holds.
                        val days = 100
                        val formatString =
                            holder.getContext().getString(R.string.every_n_days, days)
                        formatString
                    }

                    else -> {
                        ""
                    }
                }
            val suffix = DialogTimeFormatter.formatTime(item.hour, item.minute)
            // The time of day is appended after a space even when the repeat label is empty.
            holder.setTextOrGoneAt(R.id.reminder_time, "$text $suffix")
        }
        holder.setVisibleAt(R.id.reminder_delete, showDelete)
    }

}
