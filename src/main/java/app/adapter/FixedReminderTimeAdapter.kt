package app.adapter

import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.ViewHelperHolder
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.EventReminderHelper
import skin.SkinViewHolder

/**
 * Times are formatted against the moment the adapter was created, not the moment each row is
 * bound.
 */
class FixedReminderTimeAdapter(val showDelete: Boolean, val useLocalTime: Boolean) : SkinViewHolderAdapter() {
    private val createTime = System.currentTimeMillis()

    override fun getLayoutRes(position: Int): Int {
        return R.layout.event_reminder_time_item
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Null items get a separate view type, but binding still dereferences the item, so a null
        // entry throws at bind time.
        return if (item == null) {
            1
        } else {
            0
        }
    }

    override fun createHolder(view: View, viewType: Int): ViewHelperHolder {
        return SkinViewHolder(view).also {
            // Not recyclable, so a row bound once keeps its own text and delete visibility.
            it.setIsRecyclable(false)
        }
    }

    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        bindItemClick(holder, items[position] as Long?, position)

        // The item must be a non-null Long; the !! throws for null entries.
        val time = getItem(position) as Long?
        val text = EventReminderHelper.getReminderTimeText(
            holder.getContext(),
            createTime,
            time!!,
            useLocalTime,
            false
        )
        holder.setTextOrGoneAt(R.id.reminder_time, text)
        holder.setVisibleAt(R.id.reminder_delete, showDelete)
    }

}
