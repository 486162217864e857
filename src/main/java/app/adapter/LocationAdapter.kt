package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.HeaderFooterAdapter
import app.recycler.ViewHelperHolder
import location.LocationEntity

class LocationAdapter : HeaderFooterAdapter() {

    /**
     * Read only when the footer is created, so setShowPowered must be called before the footer is
     * built to take effect.
     */
    private var showPowered = false

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.adapter_history_location
    }

    override fun bindContent(baseViewHolder: ViewHelperHolder, position: Int) {
        val entity = getItem(position) as LocationEntity
        baseViewHolder.setTextOrGoneAt(R.id.places_autocomplete_prediction_primary_text, entity.getPrimaryText())
        bindItemClick(baseViewHolder, entity, position)
    }

    override fun getContentViewType(position: Int): Int {
        return 1
    }

    override fun createHeaderView(context: Context, group: ViewGroup): View? {
        return null
    }

    /**
     * The attribution text, logo and separator line are all shown or all hidden together.
     */
    override fun createFooterView(context: Context, group: ViewGroup): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_foot_power_google, group, false)

        view.findViewById<TextView>(R.id.tv_power)!!.visibility = if (showPowered) {
            View.VISIBLE
        } else {
            View.GONE
        }

        view.findViewById<ImageView>(R.id.iv_power)!!.visibility = if (showPowered) {
            View.VISIBLE
        } else {
            View.GONE
        }

        view.findViewById<View>(R.id.line)!!.visibility = if (showPowered) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return view
    }

    fun setShowPowered(showPowered: Boolean) {
        this.showPowered = showPowered
    }

}
