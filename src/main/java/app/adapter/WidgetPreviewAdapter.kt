package app.adapter

import android.util.Size
import androidx.cardview.widget.CardView
import skin.SkinViewHolder
import widgetmodel.WidgetDisplayItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinBaseAdapter
import com.lorberio.resimpl.skin.SkinHelper
import intent.DensityUtils

class WidgetPreviewAdapter(val size: Size) : SkinBaseAdapter() {
    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.widget_item_preview
    }

    override fun onBindViewHolder(
        helper: SkinViewHolder,
        position: Int
    ) {
        val item = getItem(position) as WidgetDisplayItem

        helper.setVisibleAt(R.id.widget_new, item.widgetInfo.isNew)
        helper.setVisibleAt(R.id.iv_pro, SkinHelper.applyRemoteFlagLimit(item.isPro))
        helper.setImageResourceAt(R.id.widget_icon, item.topDisplayDrawableRes)

        val size = size
        val width = size.width
        // Type 10 uses a card half as tall as it is wide, for example 300 wide gives 150 high;
        // other types use the full preview height.
        val height = if (item.widgetInfo.type == 10) {
            size.width / 2
        } else {
            size.height
        }

        helper.setHeightAt(R.id.widget_icon, size.height, false)
        helper.setWidthAt(R.id.widget_icon, size.width, false)

        helper.setHeightAt(R.id.card_view, height, false)
        helper.setWidthAt(R.id.card_view, width, false)
        val cardView = helper.findView(R.id.card_view) as CardView
        // Radius is scaled by how the preview width compares with a 156dp reference width, so
        // corners keep their proportion at other sizes.
        val baseCornerRadius = DensityUtils.dpToPx(12 + 12 + 4 + 128)
        val initialRadius = (cardView.getTag(R.id.card_view) as? Float) ?: cardView.radius.also { cardView.setTag(R.id.card_view, it) }
        cardView.radius = initialRadius * width / baseCornerRadius

        helper.setTextOrGoneAt(R.id.widget_desc, item.typeNameOverride)
        helper.setFocusableAt(R.id.widget_desc, true)
        helper.setVisibleAt(R.id.widget_add, false)
        // Type 9 shows the tip in place of the card, so the two visibility flags are always
        // opposite.
        helper.setVisibleAt(R.id.widget_tip, item.widgetInfo.type == 9)
        helper.setVisibleAt(R.id.card_view, item.widgetInfo.type != 9)
        helper.setVisibleAt(R.id.widget_tag, false)
        bindSkin(helper, item, position)
        bindItemClick(helper, item, position)
    }

    /**
     * Draws the tile's description in the current skin's text colour, dimmer beside a pro badge.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun bindSkin(helper: SkinViewHolder, item: WidgetDisplayItem, position: Int) {
        helper.setTextColorSkin(R.id.widget_desc, if (SkinHelper.applyRemoteFlagLimit(item.isPro)) "text-60" else "text-87")
    }

}
