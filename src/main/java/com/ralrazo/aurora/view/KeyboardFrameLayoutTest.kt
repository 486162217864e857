package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * The root of the sign-in pages: while attached to the window's root view it keeps its content
 * above the soft keyboard, by giving itself a bottom padding as tall as the part of the window the
 * keyboard covers.
 */
class KeyboardFrameLayoutTest @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var rootView: View? = null
    private val visibleFrame = Rect()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = rootView ?: return@OnGlobalLayoutListener
        root.getWindowVisibleDisplayFrame(visibleFrame)
        val covered = (root.height - visibleFrame.bottom).coerceAtLeast(0)
        if (paddingBottom != covered) {
            setPadding(paddingLeft, paddingTop, paddingRight, covered)
        }
    }

    fun attachTo(root: View) {
        detach()
        rootView = root
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun detach() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        rootView = null
    }
}
