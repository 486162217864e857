package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.BenefitItem
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

class BenefitsAdapter : BaseListAdapter() {

    override fun getLayoutRes(viewType: Int): Int {
        // getItemViewType is given the viewType here, not a position; since types are 1 and 2,
        // type 1 maps to item1 and type 2 (even) to item2.
        return if (getItemViewType(viewType) == 1) {
            R.layout.benefits_layout_item1
        } else {
            R.layout.benefits_layout_item2
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Even positions use type 1 and odd ones type 2, alternating the two layouts.
        return if (position % 2 == 0) {
            1
        } else {
            2
        }
    }

    override fun bindItem(baseViewHolder: ViewHelperHolder, position: Int) {
        val item = getItem(position) as BenefitItem
        baseViewHolder.setTextResAt(R.id.tv_privileges, item.titleRes)
        baseViewHolder.setImageResourceAt(
            R.id.iv_basic, if (item.isUnlocked)
                R.drawable.benefit_ic_done
            else
                R.drawable.bubble_ic_close
        )
    }
}
