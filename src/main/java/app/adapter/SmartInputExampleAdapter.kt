package app.adapter

import android.graphics.Color
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

class SmartInputExampleAdapter : BaseListAdapter() {
    override fun getLayoutRes(position: Int): Int {
        return R.layout.adapter_smart_input_example
    }

    override fun bindItem(baseViewHolder: ViewHelperHolder, position: Int) {
        // Each item is a Pair of the sample input text and the text recognised from it.
        baseViewHolder.setTextOrGoneAt(R.id.tv_adapter_input, (getItem(position) as Pair<*, *>).first as CharSequence?)
        baseViewHolder.setTextOrGoneAt(R.id.tv_adapter_recognized, (getItem(position) as Pair<*, *>).second as CharSequence?)
        // Rows alternate between two light backgrounds, even positions first, so neighbouring
        // examples stand apart.
        baseViewHolder.setBackgroundColorAt(
            R.id.adapter_root, Color.parseColor(
                if (position % 2 == 0) {
                    "#F5F8FF"
                } else {
                    "#EDF2FF"
                }
            )
        )
    }


}
