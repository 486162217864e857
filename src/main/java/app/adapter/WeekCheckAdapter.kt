package app.adapter

import android.util.SparseArray
import android.view.View
import app.calendar.model.TextBoundsUtil
import skin.SkinViewHolder
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.Calendar

class WeekCheckAdapter : BaseListAdapter() {

    private val weekDays = mutableListOf<TextBoundsUtil>()
    private val weekNames = SparseArray<String>()
    /**
     * Holds Calendar day numbers in display order; sortData ranks items by their position in this
     * list.
     */
    private var weekOrder = listOf(1, 2, 3, 4, 5, 6, 7)

    init {
        // Short day names are keyed by Calendar day number 1..7 before the order is rotated, so
        // the lookup in bindItem stays correct whatever day the week starts on.
        val shortNames = CalendarUtils.getWeekdayNames()
        weekNames.clear()
        for (i in weekOrder.indices) {
            val index = weekOrder[i]
            weekNames.put(index, shortNames[i])
        }
        // Rotate the display order so the week begins on the configured first day
        when (SharedPrefUtils.getFirstDayOfWeek()) {
            Calendar.MONDAY -> {
                weekOrder = listOf(2, 3, 4, 5, 6, 7, 1)
            }

            Calendar.SATURDAY -> {
                weekOrder = listOf(7, 1, 2, 3, 4, 5, 6)
            }
        }
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.repeat_item_weekcheck
    }

    override fun getItemCount(): Int {
        return weekDays.size
    }

    override fun bindItem(baseViewHolder: ViewHelperHolder, position: Int) {
        val holder = baseViewHolder as SkinViewHolder
        val item = weekDays[position]
        holder.setTextOrGoneAt(R.id.week_name, weekNames[item.index])
        holder.setSelectedAt(R.id.week_name, item.checked)
        holder.setSkinBackgroundAt(
            SkinHelper.getCurrentSkinEntry(baseViewHolder.context),
            R.id.week_name,
            if (item.checked) {
                "shape_oval_solid:primary"
            } else {
                "shape_oval_stroke:1:text-30"
            }
        )
        holder.itemView.setOnClickListener {
            // The item object itself is toggled, so the same object passed on to the listener
            // already carries the new state.
            item.checked = !item.checked
            notifyItemChanged(position)
            itemClickListener?.onItemClick(item, position)
        }
    }

    override fun createHolder(itemView: View, position: Int): ViewHelperHolder {
        return SkinViewHolder(itemView)
    }

    /**
     * The incoming list is sorted in place, so the caller's list is reordered too.
     */
    fun replaceData(data: MutableList<TextBoundsUtil>){
        sortData(data)
        weekDays.clear()
        weekDays.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns a new list, but it holds the same item objects the adapter toggles.
     */
    fun copyData(): MutableList<TextBoundsUtil>{
        return weekDays.toMutableList()
    }

    fun sortData(source: MutableList<TextBoundsUtil>) {
        // Null entries are ordered before non-null ones.
        source.sortWith { o1: TextBoundsUtil?, o2: TextBoundsUtil? ->
            if (o1 == null) {
                -1
            } else if (o2 == null) {
                1
            } else {
                // Items are ordered by their Calendar day number (index; weekId is the repeat's
                // Monday-based value). One missing from weekOrder sorts ahead of every known day.
                weekOrder.indexOf(o1.index) - weekOrder.indexOf(o2.index)
            }
        }
    }
}
