package com.ralrazo.aurora.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Keeps one drawable's bounds, state, visibility and callback tied to a host view.
 */
class DrawableHost(
    private val view: View,
    private val drawable: Drawable
) {
    /**
     * Bounds the drawable is drawn in.
     */
    private var bounds = Rect()
    private val paint = Paint()

    fun draw(canvas: Canvas) {
        // The default Rect is empty, so nothing draws until setBounds gives a positive width and
        // height.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return
        }
        // Bounds are reapplied on every draw, so changes made elsewhere to the drawable's bounds
        // do not persist.
        drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
        drawable.draw(canvas)
    }

    /**
     * Sets the hotspot's location relative to the drawable.
     *
     */
    fun setHotspot(x: Float, y: Float) {
        drawable.setHotspot(x, y)
    }

    /**
     * Copies the host view's drawable state to the drawable when it is stateful.
     */
    fun syncState() {
        val tempState = view.drawableState
        if (drawable.isStateful) drawable.state = tempState
    }

    /**
     * Jumps all current state values to their defaults.
     *
     * @see Drawable#jumpToCurrentState()
     */
    fun jumpToState() {
        drawable.jumpToCurrentState()
    }

    /**
     * Attaches the host view as the drawable's callback and ensures its
     * visibility and state are up to date.
     */
    fun attach() {
        // With the view as callback, invalidations from the drawable reach the view. setVisible
        // does not restart animations.
        drawable.callback = this.view
        if (drawable.isStateful) drawable.state = view.drawableState
        drawable.setVisible(true, false)
    }

    fun onVisibilityChanged(visible: Boolean) {
    }

    /**
     * Returns true if the specified `who` parameter is the hosted drawable.
     *
     * @see View.verifyDrawable
     *
     * @param who the drawable to verify
     * @return true if the specified drawable belongs to the host, false
     * otherwise
     */
    fun isDrawableOf(who: Drawable): Boolean = drawable == who

    fun setBounds(l: Int, t: Int, r: Int, b: Int) {
        bounds.set(l, t, r, b)
        // Invalidating makes the new bounds take effect on the next draw.
        view.invalidate()
    }
}
