package app.adapter

import androidx.annotation.LayoutRes
import app.calendar.model.DisplayConfig
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.StringUtils

class PopupItemAdapter(@LayoutRes var layoutRes: Int = R.layout.popup_item) : BaseListAdapter() {

    init {
        // -1 means no row starts out selected.
        selectedPosition = -1
    }

    override fun getLayoutRes(position: Int): Int {
        return layoutRes
    }

    override fun bindItem(viewHolder: ViewHelperHolder, position: Int) {
        val item = items[position] as DisplayConfig
        // A positive width is used as a count: 1 shows the singular text, and larger values are
        // formatted into the plural string.
        if (item.count > 0) {
            if (item.count == 1) {
                viewHolder.setTextResAt(R.id.popup_tv, R.string.end_count_time)
            } else {
                viewHolder.setTextOrGoneAt(
                    R.id.popup_tv,
                    String.format(StringUtils.getStringNoException(viewHolder.itemView.context, R.string.end_count_times), item.count)
                )
            }
        } else {
            viewHolder.setTextResOrGoneAt(R.id.popup_tv, item.span, item.label)
        }
        viewHolder.setVisibleAt(R.id.popup_ic_pro, item.isHighlighted)
        viewHolder.setTextViewMaxLinesAt(R.id.popup_tv, item.height)

        viewHolder.setSelectedAt(R.id.popup_tv, selectedPosition == position)

        bindItemClick(viewHolder, item, position)

        // The item's scale is used as the alpha of the whole row.
        viewHolder.itemView.alpha = item.scale
    }
}
