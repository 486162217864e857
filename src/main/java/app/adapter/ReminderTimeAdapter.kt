package app.adapter

import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinBaseAdapter
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.helper.EventEditHelper
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder

class ReminderTimeAdapter(
    private val showDelete: Boolean,
    private val helper: EventEditHelper? = null,
    private val task: TaskBean? = null,
    private val taskDueTime: Long? = null,
    private val contact: ContactData? = null,
    private val contactTime: Long? = null
) : SkinBaseAdapter() {

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.event_reminder_time_item
    }

    override fun getItemViewType(position: Int): Int {
        // Null items get type 1, but both types share one layout and the bind code below requires
        // non-null values.
        return if (getItem(position) == null) {
            1
        } else {
            0
        }
    }

    /**
     * Holders are not recycled, so each reminder row is built fresh.
     */
    override fun createHolder(itemView: View, viewType: Int): ViewHelperHolder {
        val holder = SkinViewHolder(itemView)
        holder.setIsRecyclable(false)
        return holder
    }

    override fun onBindViewHolder(skinViewHolder: SkinViewHolder, position: Int) {
        // Items are reminder offsets as Long; the click is bound before the text, so it still
        // fires if text formatting throws.
        bindItemClick(skinViewHolder, items[position] as Long?, position)
        val reminderTime = getItem(position) as Long?
        if (helper != null) {
            // -1 means no custom start, so the event's own start time is used
            val startTimeMillis = if (helper.getCustomStartTime() == -1L) {
                helper.getEventBean().startTime.time
            } else {
                helper.getCustomStartTime()
            }
            skinViewHolder.setTextOrGoneAt(
                R.id.reminder_time,
                EventReminderHelper.getReminderText(
                    skinViewHolder.context,
                    startTimeMillis,
                    reminderTime!!,
                    helper.getEventBean().allDay,
                    false,
                    true
                )
            )
        } else if (task != null) {
            skinViewHolder.setTextOrGoneAt(
                R.id.reminder_time,
                EventReminderHelper.getReminderText(
                    skinViewHolder.context,
                    taskDueTime ?: task.dueDateTime!!,
                    reminderTime!!,
                    task.allDay,
                    false,
                    false
                )
            )
        } else if (contact != null && contactTime != null) {
            skinViewHolder.setTextOrGoneAt(
                R.id.reminder_time,
                EventReminderHelper.getReminderText(
                    skinViewHolder.context,
                    contactTime,
                    reminderTime!!,
                    true
                )
            )
        }
        skinViewHolder.setVisibleAt(R.id.reminder_delete, showDelete)
    }
}
