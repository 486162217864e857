package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

/**
 * Items are style name strings. A null or unknown name falls back to origin 1.
 */
class AlarmLayoutAdapter : BaseListAdapter() {

    /**
     * The three origin styles share one layout and differ only in the background image chosen in
     * bindItem.
     */
    val typeOrigin1 = 1
    val typeOrigin2 = 2
    val typeOrigin3 = 3
    val typeCat = 4
    val typeCactus = 5
    val typeDinosaur = 6

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            typeOrigin1, typeOrigin2, typeOrigin3 -> R.layout.adapter_alarm_layout_origin
            typeCat -> R.layout.adapter_alarm_layout_cat
            typeCactus -> R.layout.adapter_alarm_layout_cactus
            typeDinosaur -> R.layout.adapter_alarm_layout_dinosaur
            else -> R.layout.adapter_alarm_layout_origin
        }
    }

    override fun getItemViewType(position: Int): Int {
        val style = getItem(position) as String?
        return when (style) {
            "origin_1" -> typeOrigin1
            "origin_2" -> typeOrigin2
            "origin_3" -> typeOrigin3
            "cat" -> typeCat
            "cactus" -> typeCactus
            "dinosaur" -> typeDinosaur
            else -> typeOrigin1
        }
    }

    override fun bindItem(holder: ViewHelperHolder?, position: Int) {
        holder ?: return
        val style = getItem(position) as String?
        val userIt = SharedPrefUtils.getAlarmLayoutStyle()
        // Exactly one of these two views is visible. Which one depends on whether this row matches
        // the stored alarm layout style.
        holder.setVisibleAt(R.id.tv_user_it, userIt != style)
        holder.setVisibleAt(R.id.iv_user_it, userIt == style)
        val viewType = getItemViewType(position)
        when (viewType) {
            typeOrigin1 -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.screenlock_bg_origin_1)
            typeOrigin2 -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.screenlock_bg_origin_2)
            typeOrigin3 -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.screenlock_bg_origin_3)
            typeCat -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.alarm_layout_cat_bg)
            typeCactus -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.screenlock_bg_cactus)
            typeDinosaur -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.shape_color_d1d1ff)
            else -> holder.setImageResourceAt(R.id.iv_bg, R.drawable.screenlock_bg_origin_1)
        }
    }
}
