package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.GoogleHolidayItem

/**
 * The holiday calendars of the holiday settings: each row shows the calendar's title, with a check
 * mark once it was added. The list is replaced through dataList.
 */
class HolidayAdapter : RecyclerView.Adapter<HolidayAdapter.HolidayHolder>() {

    var dataList: List<GoogleHolidayItem> = emptyList()

    private var itemClickListener: ((GoogleHolidayItem, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (item: GoogleHolidayItem, position: Int) -> Unit) {
        itemClickListener = listener
    }

    class HolidayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.holiday_item_title)!!
        val done: View = view.findViewById(R.id.holiday_item_done)!!
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolidayHolder =
        HolidayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_holiday, parent, false))

    override fun onBindViewHolder(holder: HolidayHolder, position: Int) {
        val item = dataList[position]
        // A titleResId of 0 means no string resource, so the raw title is shown.
        holder.title.text = if (item.titleResId != 0) holder.itemView.context.getString(item.titleResId) else item.title
        holder.done.visibility = if (item.showDone) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) itemClickListener?.invoke(dataList[current], current)
        }
    }
}
