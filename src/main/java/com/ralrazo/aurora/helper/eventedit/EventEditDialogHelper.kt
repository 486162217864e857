package com.ralrazo.aurora.helper.eventedit

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ralrazo.aurora.utils.ConfigUtils

/**
 * Shows the popups of an editor screen. A popup opens at the rect the host hands out through
 * anchorProvider (the field that was tapped on a tablet), else below the view it belongs to; only
 * one is open at a time.
 */
class EventEditDialogHelper(
    private val activity: Activity,
    private val anchorProvider: () -> Rect?,
) {
    private var popup: PopupWindow? = null

    fun showPopup(anchor: View, contentView: View): PopupWindow {
        dismissPopup()
        val window = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        )
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setOnDismissListener { if (popup === window) popup = null }
        val rect = anchorProvider()
        if (rect != null && !activity.isFinishing) {
            window.showAtLocation(anchor.rootView, Gravity.NO_GRAVITY, rect.left, rect.bottom)
        } else {
            window.showAsDropDown(anchor)
        }
        popup = window
        return window
    }

    fun dismissPopup() {
        val window = popup ?: return
        popup = null
        if (window.isShowing) window.dismiss()
    }

    /** Phones are the screens under 600dp smallest width. */
    object SizeChecker {
        fun isPhone(config: Configuration): Boolean = !ConfigUtils.isTablet(config)
    }

    companion object {
        @JvmField
        val sizeChecker = SizeChecker

        @JvmStatic
        fun isTablet(config: Configuration): Boolean = ConfigUtils.isTablet(config)

        @JvmStatic
        fun isLargeScreen(config: Configuration): Boolean = ConfigUtils.isTablet(config)
    }
}
