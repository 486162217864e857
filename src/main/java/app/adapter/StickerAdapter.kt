package app.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinBaseAdapter
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import skin.SkinViewHolder

class StickerAdapter(
    private val showNewBadge: Boolean,
    private val activity: BaseActivity
) : SkinBaseAdapter() {

    /**
     * Unlike the other two type codes this is mutable; if it is set to 1 or 2 it shadows them in
     * getLayoutRes.
     */
    var clearViewType = 0

    val stickerViewType = 1
    val moreViewType = 2

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            this.clearViewType -> {
                R.layout.adapter_sticker_clear
            }

            this.moreViewType -> {
                R.layout.layout_feedback_more_sticker
            }

            else -> {
                R.layout.adapter_sticker
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Items are Pairs of a drawable id and a Boolean "new" flag; first is -1 for the clear
        // entry and 0 for the feedback row.
        val pair = getItem(position) as Pair<*, *>
        val res = pair.first as Int
        return when (res) {
            // 我们不使用这个resId，而是用于标识清除条目
            -1 -> clearViewType
            0 -> moreViewType
            else -> stickerViewType
        }
    }

    override fun onBindViewHolder(skinViewHolder: SkinViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // The feedback row returns early, so it gets no selection background and no item click.
        if (viewType == moreViewType) {
            val text = skinViewHolder.context.getString(R.string.sticker_more_you_want)
            val spannableString = SpannableStringBuilder(text)
            val numSpan = UnderlineSpan()
            // The underline covers the whole text; inclusive flags also extend it over text
            // inserted at either end.
            spannableString.setSpan(numSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            skinViewHolder.setTextOrGoneAt(R.id.tv_more_feedback, spannableString)
            skinViewHolder.setClickListenerAt(R.id.tv_more_feedback) {
                onMoreClick(it)
            }
            return
        }
        // The selected item gets an extra primary-coloured stroke on top of the base background.
        if (selectedPosition == position) {
            skinViewHolder.setBackgroundDrawableAt(R.id.adapter_sticker_root, SkinHelper.getDrawable(skinViewHolder.context, "ripple/shape_rect_solid:editBg_corners:8;shape_rect_stroke:primary:1.3_corners:8"))
        } else {
            skinViewHolder.setBackgroundDrawableAt(R.id.adapter_sticker_root, SkinHelper.getDrawable(skinViewHolder.context, "ripple/shape_rect_solid:editBg_corners:8"))
        }
        if (viewType != clearViewType) {
            skinViewHolder.setImageResourceAt(R.id.adapter_sticker, (getItem(position) as Pair<*, *>).first as Int)
            // When badges are off the badge view is left as inflated, not explicitly hidden.
            if (showNewBadge) {
                skinViewHolder.setVisibleAt(R.id.adapter_sticker_new, (getItem(position) as Pair<*, *>).second as Boolean)
            }
        }
        bindItemClick(skinViewHolder, getItem(position) as Pair<*, *>, position)
    }

    private fun onMoreClick(view: View) {
        ShareFeedbackUtils.sendFeedback(activity, "sticker")
    }
}
