package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.memo.MemoEntity
import app.diary.view.MemoItemBindingBase
import app.diary.view.MemoPreviewBindingBase

/**
 * The view type comes from listMode for the whole list, not from the item.
 */
class MemoAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Any> = mutableListOf()
    private var listMode: Boolean = true
    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    /**
     * This does not notify the adapter. The caller must trigger a refresh so rows are recreated
     * with the matching layout.
     */
    fun setListMode(isList: Boolean) {
        listMode = isList
    }

    fun getItems(): List<Any> = items

    /**
     * The list is kept by reference without notifying. Callers must refresh the adapter after
     * changing it.
     */
    fun setItems(newItems: List<Any>) {
        items = newItems
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // 1 is the list layout and 0 is the grid layout.
        return if (listMode) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val binding: ViewDataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.adapter_memo_grid,
                parent,
                false
            )
            // The cast requires the grid layout's binding to extend MemoItemBindingBase. Otherwise
            // it throws ClassCastException.
            GridViewHolder(binding as MemoItemBindingBase)
        } else {
            val binding: ViewDataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.adapter_memo_list,
                parent,
                false
            )
            ListViewHolder(binding as MemoPreviewBindingBase)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder type is checked because a holder created under the other mode can still be
        // bound after listMode changes. Such a holder is left unbound.
        if (getItemViewType(position) == 0) {
            if (holder is GridViewHolder) {
                // Items must be MemoEntity, or the cast throws.
                holder.binding.bindMemo(items[position] as MemoEntity)
                holder.binding.root.setOnClickListener {
                    // layoutPosition is read at click time, so it reflects the row's current
                    // position rather than the position at bind time.
                    clickListener?.onItemClick(holder.layoutPosition)
                }
                holder.binding.root.setOnLongClickListener {
                    longClickListener?.onItemLongClick(it, holder.layoutPosition)
                    // A long press is always consumed, even when no listener is set.
                    true
                }
            }
        } else if (holder is ListViewHolder) {
            holder.binding.bindMemo(items[position] as MemoEntity)
            holder.binding.root.setOnClickListener {
                clickListener?.onItemClick(holder.layoutPosition)
            }
            holder.binding.root.setOnLongClickListener {
                longClickListener?.onItemLongClick(it, holder.layoutPosition)
                true
            }
        }
    }

    fun setClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setLongClickListener(listener: OnItemLongClickListener?) {
        longClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int)
    }

    class ListViewHolder(
        val binding: MemoPreviewBindingBase
    ) : RecyclerView.ViewHolder(binding.root)

    class GridViewHolder(
        val binding: MemoItemBindingBase
    ) : RecyclerView.ViewHolder(binding.root)
}
