package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

class SuggestionAdapter : BaseListAdapter() {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.adapter_suggestion
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        // Items are string resource ids, and the id itself is what click listeners receive.
        val stringResId = getItem(position) as Int
        holder.setTextResAt(R.id.tv_title, stringResId)
        bindItemClick(holder, stringResId, position)
        // The spacer view shows only under the last item.
        holder.setVisibleAt(R.id.view_place, position == dataList.lastIndex)
    }
}
