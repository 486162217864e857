package app.adapter

import android.view.View
import app.dialog.ListItem
import app.dialog.SingleSelectAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.GroupInterface
import skin.SkinViewHolder

class EventGroupAdapter : SingleSelectAdapter() {

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.dialog_item_event_group
            1 -> R.layout.dialog_item_event_group_add
            else -> R.layout.dialog_item_event_group_label
        }
    }


    /**
     * Items carrying a GroupInterface extra are groups (0), itemId -1 is the add row (1), and all
     * others are labels (2).
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as ListItem
        return if (item.getExtra("eventGroup") is GroupInterface) {
            0
        } else if (item.itemId == -1) {
            1
        } else {
            2
        }
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        super.bindItem(holder, position)
        val skin = SkinViewHolder(holder.itemView)
        val item = getItem(position) as ListItem
        val eventGroup = item.getExtra("eventGroup")
        if (eventGroup is GroupInterface) {
            // The check box carries the calendar's name, as in EventGroupDialogAdapter.
            skin.setTextOrGoneAt(R.id.dialog_item_check, item.title)
            val label = EventReminderHelper.getGroupLabel(eventGroup)
            // Disabled rows use a dimmed text colour; checked and normal states both use the
            // group's own colour label.
            skin.setSkinSpec(R.id.dialog_item_check, "[enabled!:text-30,checked:$label,normal:$label]")
        } else if (item.itemId != -1) {
            if (!item.desc.isNullOrEmpty()) {
                // Without a title, the icon resource id is read as a string resource.
                val title = if (item.title.isNullOrEmpty()) {
                    skin.getString2(item.iconResId)
                } else {
                    item.title
                }
                // Titles longer than 30 characters are cut to their first 30 and followed by "...
                // " and the description, e.g. a 40-character title shows only 30.
                if (title!!.length > 30) {
                    val shortTitle = title.substring(0, 30)
                    skin.setTextOrGoneAt(R.id.event_group_label, shortTitle + "... " + item.desc)
                } else {
                    skin.setTextOrGoneAt(R.id.event_group_label, "$title ${item.desc}")
                }
            } else {
                skin.setTextResOrGoneAt(R.id.event_group_label, item.iconResId, item.title)

            }
        }
        holder.setClickListener(holder.itemView) {
            onItemClick(item, position, it)
        }
    }

    private fun onItemClick(item: ListItem, position: Int, it: View) {
        itemClickListener?.onItemClick(item, position)
    }

    companion object
}
