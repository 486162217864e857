package app.adapter

import app.dialog.ListItem
import app.dialog.SingleSelectAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import skin.SkinViewHolder

class EventGroupDialogAdapter() : SingleSelectAdapter() {
    companion object {
        private const val VIEW_ITEM = 0
        private const val VIEW_ITEM_ADD = 1
    }

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            VIEW_ITEM_ADD -> R.layout.dialog_item_event_group_add
            else -> R.layout.dialog_item_event_group
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An itemId of -1 marks the "add" row, which uses its own layout.
        if ((getItem(position) as ListItem).itemId == -1) {
            return VIEW_ITEM_ADD
        }
        return VIEW_ITEM
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        super.bindItem(holder, position)
        val helper = SkinViewHolder(holder.itemView)
        val item = getItem(position) as ListItem

        // Only normal rows get a title; with an empty title the text is looked up from iconResId.
        if (getItemViewType(position) == VIEW_ITEM) {
            helper.setTextOrGoneAt(
                R.id.dialog_item_check,
                if (item.title.isNullOrEmpty()) helper.getString2(item.iconResId) else item.title
            )
        }

        // The add row gets a click listener too; the listener tells the rows apart by item.
        holder.setClickListener(holder.itemView) {
            itemClickListener?.onItemClick(item, position)
        }
    }
}
