package app.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.calendar.model.SkinItem
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import intent.StringUtils
import listener.SettingsListener
import java.util.HashMap

class SettingsAdapter : BaseListAdapter() {

    private var listener: SettingsListener? = null
    private val viewHolders = HashMap<String, ViewHelperHolder>()

    fun setListener(listener: SettingsListener?) {
        this.listener = listener
    }

    /**
     * Types 4 and 6 share the helper layout; type 6 is then styled differently in bindItem. Any
     * other code falls back to the normal layout.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.settings_item_category
            2 -> R.layout.settings_item_switch
            3 -> R.layout.settings_item_center
            4,
            6 -> R.layout.settings_item_helper
            5 -> R.layout.settings_item_check
            7 -> R.layout.settings_item_radio
            else -> R.layout.settings_item_normal
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the item's iconRes, which here holds a small type code (1 to 7)
        // rather than a drawable id.
        val item = getItem(position) as SkinItem
        return item.iconRes
    }

    override fun bindItem(viewHolder: ViewHelperHolder, position: Int) {

        val skinItem = items[position] as SkinItem
        // Holders are remembered by key so a row can be looked up later; items with a null or
        // empty key are not tracked, and a reused holder keeps its old key entry.
        if (!StringUtils.isEmpty(skinItem.key)) {
            viewHolders[skinItem.key] = viewHolder
        }
        if (getItemViewType(position) == 6) {
            viewHolder.setVisibleAt(R.id.settings_item_icon_end, false)
            viewHolder.setBackgroundDrawableAt(
                R.id.setting_help_bg,
                SkinHelper.getDrawable(
                    viewHolder.context,
                    "shape_rect_solid:editBg_corners:12"
                )
            )
        } else if (getItemViewType(position) == 7) {
            viewHolder.setCheckedAt(R.id.settings_item_title, skinItem.selected)
        }

        viewHolder.setTextOrGoneAt(R.id.settings_item_tip, skinItem.tooltip)

        viewHolder.setVisibleAt(R.id.settings_item_vip, SkinHelper.applyRemoteFlagLimit(skinItem.clickable))

        viewHolder.itemView.setOnClickListener {
            onItemClick(skinItem, position, it)
        }
        // A non-zero position value is used as a drawable id for the end icon; zero hides it.
        if (skinItem.position != 0) {
            viewHolder.setImageResourceAt(R.id.settings_item_title_end_icon, skinItem.position)
            viewHolder.setVisibleAt(R.id.settings_item_title_end_icon, true)
        } else {
            viewHolder.setVisibleAt(R.id.settings_item_title_end_icon, false)
        }

        viewHolder.setTextResOrGoneAt(R.id.settings_item_title, skinItem.titleRes, skinItem.content)
        viewHolder.setTextResOrGoneAt(R.id.settings_item_desc, skinItem.textRes, skinItem.text)

        // Zero means neither the light nor the dark icon applies, so the icon view is hidden.
        val targetResId = SkinHelper.pickByLightness(viewHolder.context,skinItem.lightResId,skinItem.darkResId)
        if (targetResId != 0) {
            viewHolder.setImageResourceAt(R.id.settings_item_icon, targetResId)
            viewHolder.setVisibleAt(R.id.settings_item_icon, true)
        } else {
            viewHolder.setVisibleAt(R.id.settings_item_icon, false)
        }
        val switch = viewHolder.findViewById<SwitchCompat>(R.id.settings_item_switch)
        if (switch != null) {
            switch.isChecked = skinItem.selected
            // The listener is set after isChecked so binding a recycled row does not report the
            // previous item's state.
            switch.setOnCheckedChangeListener { button, isChecked ->
                onSwitchChanged(skinItem, switch, button, isChecked)
            }
        }

        val check = viewHolder.findViewById<CheckBox>(R.id.settings_item_check)
        if (check != null) {
            check.setOnCheckedChangeListener(null)
            check.isChecked = skinItem.selected
            check.setOnCheckedChangeListener { button, isChecked ->
                onCheckBoxChanged(skinItem, check, button, isChecked)
            }
        }

        viewHolder.setVisibleAt(R.id.settings_item_divider, skinItem.enabled)

        // isVisible drives enabled state and dims disabled rows to half opacity; isEnabled only
        // controls the divider.
        viewHolder.itemView.isEnabled = skinItem.visible
        viewHolder.itemView.alpha = if (skinItem.visible) 1f else 0.5f
    }

    private fun onSwitchChanged(skinItem: SkinItem, switch: SwitchCompat, button: CompoundButton, isChecked: Boolean) {
        // Only changes made by the user are reported
        if (!button.isPressed) {
            return
        }

        val listener = this.listener
        if (listener != null) {
            // The listener returns the state to keep; if it differs, for example a refused toggle,
            // the switch is set back.
            val result = listener.onCheckChanged(skinItem, isChecked)
            if (result != isChecked) {
                switch.isChecked = result
            }
        }
    }

    /**
     * Unlike the switch, no isPressed check is made here, so programmatic changes are reported as
     * well.
     */
    private fun onCheckBoxChanged(skinItem: SkinItem, checkBox: CheckBox, button: CompoundButton, isChecked: Boolean) {
        val listener = this.listener
        if (listener != null) {
            val result = listener.onCheckChanged(skinItem, isChecked)
            if (result != isChecked) {
                checkBox.isChecked = result
            }
        }
    }

    private fun onItemClick(skinItem: SkinItem, position: Int, it: View) {
        itemClickListener?.onItemClick(skinItem, position)
    }
}
