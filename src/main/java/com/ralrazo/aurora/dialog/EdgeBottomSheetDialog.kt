package com.ralrazo.aurora.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.lorberio.resimpl.skin.SkinActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import utils.EdgeToEdgeUtils

/**
 * Bottom sheet that draws behind a transparent navigation bar and pads its content by the bottom
 * inset; contentViewId of 0 pads the whole content view.
 */
open class EdgeBottomSheetDialog(
    context: Context,
    themeResId: Int,
    private val lightNavigationBar: Boolean,
    private val contentViewId: Int
) : BottomSheetDialog(context, themeResId) {

    private fun applyNavigationBarStyle() {
        try {
            if (EdgeToEdgeUtils.isSupported()) {
                val dialogWindow = window
                if (dialogWindow != null) {
                    dialogWindow.navigationBarColor = Color.TRANSPARENT
                    val insetsController = WindowCompat.getInsetsController(dialogWindow, dialogWindow.decorView)
                    insetsController.isAppearanceLightNavigationBars = lightNavigationBar
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Padding is applied only when edge-to-edge is supported; any exception leaves the plain
     * content view in place.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        try {
            if (EdgeToEdgeUtils.isSupported()) {
                val wrapperView = if (contentViewId != 0) view.findViewById<View>(contentViewId) ?: view else view
                // Captured before the activity's inset is added, so each insets pass adds the
                // navigation bar height on top of this value instead of stacking on its own
                // earlier result or on the activity's inset, which is the same navigation bar.
                val basePaddingBottom = wrapperView.paddingBottom
                val context = view.context
                if (context is SkinActivity) {
                    val bottomInset = context.bottomInset
                    if (bottomInset > 0) {
                        wrapperView.updatePadding(bottom = bottomInset)
                    }
                }
                ViewCompat.setOnApplyWindowInsetsListener(wrapperView) { insetView, insets ->
                    applyBottomInset(basePaddingBottom, insetView, insets)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Styling runs after super.show() so the dialog window already exists.
     */
    override fun show() {
        super.show()
        applyNavigationBarStyle()
    }

    companion object {
        /**
         * Returns the insets unconsumed so child views still receive them.
         */
        private fun applyBottomInset(basePaddingBottom: Int, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.updatePadding(bottom = navigationInsets.bottom + basePaddingBottom)
            return insets
        }
    }
}
