package com.ralrazo.aurora.helper

import android.view.View
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.view.CircleView
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.ColorExtraView
import intent.ColorUtils
import intent.DensityUtils

class ColorPicker(
    private val activity: BaseActivity,
    private val defaultColor: Int?,
    private val selectedColor: Int?,
    var isPicked: Boolean,
    private var layout: ColorAutoFitLayout? = null,
    private var extraView: ColorExtraView? = null,
    private var circleView: CircleView? = null,
    private val colorKey: String?,
    private val pickListener: (Int?) -> Unit = { _ -> }
) {

    var currentColor = selectedColor ?: defaultColor

    init {
        layout?.selectColor = selectedColor
        layout?.setColorSelectListener(object : ColorAutoFitLayout.ColorSelectListener {
            override fun onColorSelected(color: Int?, isPalette: Boolean): Boolean {
                // A tap on the palette slot never selects a color here: non-pro users are sent to
                // the upgrade page, pro users get the extra color view.
                if (layout?.palette == true && isPalette) {
                    if (!BillingManager.isProUser) {
                        // 非专业用户：打开升级页面，返回后若已升级则刷新
                        activity.openProPage("calendars_color") { result ->
                            if (BillingManager.isProUser) {
                                layout?.invalidate()
                            }
                        }
                    } else {
                        // 专业用户：显示调色板
                        extraView?.visibility = View.VISIBLE
                    }
                    // Returning false tells the layout the palette tap was not a selection, so
                    // currentColor and picked stay unchanged.
                    return false
                }
                currentColor = color
                isPicked = true
                // The circle shows as picked only when the chosen color equals the default, so
                // picking the default from the grid still marks it.
                circleView?.setPicked(currentColor == defaultColor)
                pickListener(color)
                return true
            }
        })
        extraView?.apply {
            // Load the stored custom color for this key so the palette slot shows it before the
            // user opens the extra view.
            layout?.updatePaletteColor(CalendarColorManager.getCustomColor(colorKey))
            // The extra view is expected to always report a non-null color; a null here throws.
            setOnColorSelectListener { color -> applyColor(color!!) }
        }
        circleView?.apply {
            setDrawCircle(true)
            setUseDone(true)
            setViewPadding(DensityUtils.dpToPx(4))
            selectGap = DensityUtils.dpToPx(6)
            defaultColor?.also {
                setColor(it)
            }
            setPicked(currentColor == defaultColor)
        }
        circleView?.setOnClickListener {
            clearColor(it)
        }
    }

    // A custom color is saved under colorKey and becomes current, but picked is cleared, unlike a
    // grid or circle choice.
    private fun applyColor(color: Int): Boolean {
        CalendarColorManager.setCustomColor(colorKey, color)
        extraView?.visibility = View.GONE
        layout?.selectColor = color
        pickListener(color)
        currentColor = color
        isPicked = false
        // 重新加载调色板颜色以更新显示
        layout?.updatePaletteColor(color)
        return true
    }

    // Clearing reports null to the listener, so getColorString then returns null.
    private fun clearColor(view: View) {
        layout?.selectColor = null
        pickListener(null)
        currentColor = null
        isPicked = true
        circleView?.setPicked(true)
    }

    // A choice made in another row (the recent colors) becomes this picker's choice too.
    fun updateSelectColor(color: Int?) {
        layout?.selectColor = color
        currentColor = color
        isPicked = true
        circleView?.setPicked(currentColor == defaultColor)
    }

    fun getColorString() = currentColor?.let { ColorUtils.toColorString(it) }
}
