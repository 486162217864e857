package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import quickadd.QuickAddItem
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

/**
 * Shortcut list adapter; every row uses one layout and reports taps through onShortcutClick with
 * the bound item.
 */
class QuickAddAdapter(
    private val iconResId: Int?,
    private val onShortcutClick: (QuickAddItem) -> Unit
) : BaseListAdapter() {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.widget_quick_add_item
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        val item = getItem(position) as QuickAddItem
        // The optional iconResId is applied as a view flag on the icon before the item's own image
        // is set.
        iconResId?.apply {
            holder.setWidthAt(R.id.quick_add_icon, this, false)
        }
        holder.setImageResourceAt(R.id.quick_add_icon, item.iconRes)
        holder.setTextResAt(R.id.quick_add_label, item.titleRes)
        holder.setVisibleAt(R.id.quick_add_new, true)
        holder.itemView.setOnClickListener {
            onShortcutClick.invoke(item)
        }
    }
}
