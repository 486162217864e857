package app.calendar.model

import android.content.Context
import com.lorberio.resimpl.skin.SkinHelper

/**
 * The constructor is private, so instances come only from Builder or copy().
 */
class SkinItem private constructor() {
    var iconRes = 0
    var key: String = ""
    var titleRes = 0
    var content: String? = null
    var textRes = 0
    var text: String? = null
    var lightResId = 0
    var darkResId = 0
    // 位置
    var position = 0
    // 样式是否可选中
    var selected = false
    // 样式是否可用
    var enabled = false
    // 一个item样式是否可点击
    var clickable = false
    // 一个item的toolip
    var tooltip = ""

    //是否可见
    var visible = true

    /**
     * Field-by-field copy. Every string here is immutable, so the new item shares no mutable state
     * with this one. A field added to the class must also be added here or it will reset to its
     * default in copies.
     */
    fun copy(): SkinItem {
        val item = SkinItem()
        item.iconRes = this.iconRes
        item.key = this.key
        item.titleRes = this.titleRes
        item.content = this.content
        item.textRes = this.textRes
        item.text = this.text
        item.lightResId = this.lightResId
        item.darkResId = this.darkResId
        item.position = this.position
        item.selected = this.selected
        item.enabled = this.enabled
        item.clickable = this.clickable
        item.tooltip = this.tooltip
        item.visible = this.visible
        return item
    }

    /**
     * Picks between lightResId and darkResId through SkinHelper. darkResId has no Builder setter,
     * so a built item keeps it at 0 unless it is set directly.
     */
    fun resolveColor(context: Context): Int {
        return SkinHelper.pickByLightness(context, lightResId, darkResId)
    }

    class Builder {
        /**
         * Every with* call mutates this single instance, and build() returns it without copying.
         * Calling build() twice yields the same object, and later with* calls change items that
         * were already built.
         */
        val item: SkinItem = SkinItem()

        fun withKey(key: String) = apply { this.item.key = key }

        fun withText(text: String?) = apply { this.item.text = text }

        fun withSelected(selected: Boolean) = apply { this.item.selected = selected }

        fun withTextRes(textInt: Int) = apply { this.item.textRes = textInt }

        /**
         * A nonzero textRes wins, and text is then left untouched rather than cleared. With
         * textRes 0, text is stored, even if it is null.
         */
        fun withTextOrRes(textRes: Int, text: String?) = apply {
            if (textRes != 0) {
                withTextRes(textRes)
            } else {
                withText(text)
            }
        }

        fun withLightResId(colorResIdId: Int) = apply { this.item.lightResId = colorResIdId }

        fun withClickable(clickable: Boolean) = apply { this.item.clickable = clickable }

        fun withEnabled(enabled: Boolean) = apply { this.item.enabled = enabled }

        fun withTooltip(tooltip: String) = apply { this.item.tooltip = tooltip }

        fun withTitleRes(titleRes: Int) = apply { this.item.titleRes = titleRes }

        fun withContent(content: String?) = apply { this.item.content = content }

        fun withIconRes(iconRes: Int) = apply { item.iconRes = iconRes }

        fun withVisible(visible: Boolean) = apply { item.visible = visible }

        fun build(): SkinItem {
            return this.item
        }
    }

    companion object {
        const val MAX_SIZE = 8
    }
}
