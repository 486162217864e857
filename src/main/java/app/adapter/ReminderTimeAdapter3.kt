package app.adapter

import android.view.View
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.EventReminderHelper

class ReminderTimeAdapter3(private val showDelete: Boolean) : SkinViewHolderAdapter() {
    var eventTime: Long? = null
    var allDayEvent: Boolean = false

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.event_reminder_time_item
    }

    override fun getItemViewType(position: Int): Int {
        // Null items get view type 1. Both types use the same layout.
        return if (getItem(position) == null) 1 else 0
    }

    override fun createHolder(itemView: View, viewType: Int): ViewHelperHolder {
        val skinViewHolder = SkinViewHolder(itemView)
        // Holders are never recycled, so each row keeps its own views.
        skinViewHolder.setIsRecyclable(false)
        return skinViewHolder
    }

    override fun bindSkinViewHolder(skinViewHolder: SkinViewHolder, position: Int) {
        val item = items!![position] as Long?
        val reminderTime = getItem(position) as Long?
        if (eventTime != null) {
            val context = skinViewHolder.context
            val eventTimeValue = eventTime!!
            skinViewHolder.setTextOrGoneAt(
                R.id.reminder_time, EventReminderHelper.getReminderText(
                    context, eventTimeValue, reminderTime!!, allDayEvent, false, false
                )
            )
            // The delete control's visibility is fixed for the whole adapter by showDelete.
            skinViewHolder.setVisibleAt(R.id.reminder_delete, this.showDelete)
        }
    }
}
