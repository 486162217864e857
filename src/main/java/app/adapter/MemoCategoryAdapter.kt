package app.adapter

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.memo.MemoGroup
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

/**
 * Items are MemoGroup or String. Any other type leaves the label text from the recycled row.
 */
class MemoCategoryAdapter(
    private val layoutResId: Int = R.layout.adapter_memo_category
) : BaseListAdapter() {

    override fun getLayoutRes(viewType: Int): Int = layoutResId

    override fun bindItem(holder: ViewHelperHolder?, position: Int) {
        val item = getItem(position)
        holder ?: return
        when (item) {
            is MemoGroup -> holder.setTextLeaveVisibilityAt(R.id.tv_category, item.title)
            is String -> holder.setTextLeaveVisibilityAt(R.id.tv_category, item)
        }
        // Selection drives the indicator, the font and the text shade (87 against 30) together.
        // All three are set on every bind.
        val isSelected = selectedPosition == position
        holder.setVisibleAt(R.id.view_status, isSelected)
        val textView = holder.findView(R.id.tv_category) as TextView?
        textView?.typeface = ResourcesCompat.getFont(
            holder.itemView.context,
            if (isSelected) R.font.roboto_medium else R.font.roboto_regular
        )
        holder.setTextColorAt(
            R.id.tv_category,
            if (isSelected) SkinHelper.getTextColorShade(holder.context, 87)
            else SkinHelper.getTextColorShade(holder.context, 30)
        )
        holder.itemView.setOnClickListener {
            // The item and position are the ones captured at bind time.
            itemClickListener?.onItemClick(item, position)
        }
    }
}
