/*
 * Shows time zones through ListAdapter, which diffs each submitted list with ZoneDiff and rebinds
 * only the rows that changed. Each bind sets the row's texts and check mark, then hooks a click
 * that passes the row's current position to the listener from setOnItemClickListener. With no
 * listener set, clicks do nothing.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.calendar.model.TimeZoneModel
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * The time zone list: each row shows the zone's title and short name, with a check on the chosen
 * one. Rows are told apart by zone id.
 */
class TimeZoneAdapter : ListAdapter<TimeZoneModel, TimeZoneAdapter.ZoneHolder>(ZoneDiff) {

    /**
     * Gets only the position, so the zone must be read from the current list.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    class ZoneHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.timezone_item_title)!!
        val desc: TextView = view.findViewById(R.id.timezone_item_desc)!!
        val check: View = view.findViewById(R.id.timezone_item_check)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneHolder =
        ZoneHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_time_zone, parent, false))

    override fun onBindViewHolder(holder: ZoneHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.desc.text = item.zone
        // INVISIBLE rather than GONE keeps the check's space, so the row layout does not shift
        // when the choice moves.
        holder.check.visibility = if (item.check) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Read when the row is tapped, because the position from binding can be stale after
            // the list changes; NO_POSITION means the row is being removed, so the tap is ignored.
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(current)
        }
    }

    private object ZoneDiff : DiffUtil.ItemCallback<TimeZoneModel>() {
        override fun areItemsTheSame(oldItem: TimeZoneModel, newItem: TimeZoneModel) = oldItem.id == newItem.id

        /**
         * A zone with the same id but an unequal model is rebound in place.
         */
        override fun areContentsTheSame(oldItem: TimeZoneModel, newItem: TimeZoneModel) = oldItem == newItem
    }
}
