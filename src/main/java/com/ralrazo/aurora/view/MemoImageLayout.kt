package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.ui.view.items.ItemGirdLayout
import skin.SkinViewHolder
import com.ralrazo.aurora.model.MediaBean
import model.ImageItem
import model.ItemInfo

/**
 * Grid of media thumbnails, two per row; preView hides the close buttons and locks the split
 * fields.
 */
class MemoImageLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ItemGirdLayout<MediaBean>(context, attrs, defStyleAttr) {

    private var preView = false

    fun interface ImageActionListener {
        fun onSplitAction(index: Int)
    }

    lateinit var listener: ImageActionListener

    override fun getLayoutRes(entry: Any?): Int {
        return R.layout.adapter_memo_image
    }

    override fun createItemInfo(entry: Any?, position: Int): ImageItem {
        val holder = SkinViewHolder(inflateItemView(entry))
        return ImageItem(holder, entry, position)
    }

    override fun getItemMinWidth(): Int {
        return 0
    }

    override fun getBottomHeight(): Int {
        return 0
    }

    override fun getSpanSize(): Int {
        return 2
    }

    override fun onBindItemInfo(itemInfo: ItemInfo) {
        // The last item gets no split field, so a split is only offered between two images.
        val isLast = itemInfo.index == itemCount - 1
        val holder = itemInfo.holder as SkinViewHolder

        holder.findViewById<ImageView>(R.id.iv_input_image)?.let {
            (itemInfo.entry as MediaBean).showInImageView(it)
        }

        // Visibility and enabled state are set on every bind because holders are reused, and a
        // stale state would otherwise remain.
        holder.setVisibleAt(R.id.iv_input_close, !preView)
        holder.setEnabledAt(R.id.et_split, !preView)
        holder.setVisibleAt(R.id.et_split, !isLast)

        val editText = holder.findViewById<EditText>(R.id.et_split)
        editText.setOnEditorActionListener { textView, actionId, event ->
            if (::listener.isInitialized) {
                listener.onSplitAction(itemInfo.index)
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs.
            false
        }
    }

    /**
     * Only stores the flag; items already bound keep their old state until the next bind.
     */
    fun setPreView(preView: Boolean) {
        this.preView = preView
    }

    fun setPreViewAndRefresh(preView: Boolean) {
        this.preView = preView
        // Existing item views are cleared first so every item is bound again with the new preView
        // value.
        val entries = entryList
        removeAllViews()
        setEntryList(entries)
        postInvalidate()
        requestLayout()
    }

    fun setSplitImageWidgetListener(listener: ImageActionListener) {
        this.listener = listener
    }
}
