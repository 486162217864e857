package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

/**
 * The sheet of the contact screens. In quick mode it opens with a blank area (blankViewId) above
 * the content; dragging the content up scrolls the sheet until the blank area is gone down to
 * blankRetainTop pixels, and the sheet then stands at its top. The bottom view (bottomViewId)
 * stays at the bottom edge while the sheet scrolls. Outside quick mode the sheet is shown at its
 * top and is not dragged.
 */
class ConstraintLayoutScroll @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** Told when the sheet reaches its top, when it leaves it, and of every new scroll offset. */
    interface ScrollListener {
        fun onTopLeft()

        fun onTopReached()

        fun onOffsetChanged(offset: Int)
    }

    private var inQuick = false
    private var blankViewId = 0
    private var bottomViewId = 0
    private var blankRetainTop = 0
    private var scrollListener: ScrollListener? = null

    private var offset = 0
    private var atTop = false
    private var dragging = false
    private var downY = 0f
    private var lastY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** How far the sheet scrolls: the blank area's height less the part kept at the top. */
    private val maxOffset: Int
        get() = ((findViewById<View>(blankViewId)?.height ?: 0) - blankRetainTop).coerceAtLeast(0)

    fun setInQuick(inQuick: Boolean) {
        this.inQuick = inQuick
    }

    fun setBlankViewId(id: Int) {
        blankViewId = id
    }

    fun setBottomViewId(id: Int) {
        bottomViewId = id
    }

    fun setBlankRetainTop(pixels: Int) {
        blankRetainTop = pixels
    }

    fun setScrollListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    /** Scrolls the sheet to its top. */
    fun expandContent() {
        scrollSheetTo(maxOffset)
    }

    /** Scrolls the sheet to its top, or back down when it is already there. */
    fun toggle() {
        scrollSheetTo(if (atTop) 0 else maxOffset)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Outside quick mode the sheet always stands at its top.
        if (!inQuick && offset != maxOffset) {
            scrollSheetTo(maxOffset)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!inQuick) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            // A vertical move past the touch slop becomes a drag of the whole sheet while it is
            // below its top; once at the top, an upward drag is left to the content.
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (abs(dy) > touchSlop && (!atTop || dy > 0)) {
                    dragging = true
                    lastY = ev.y
                }
            }
        }
        return dragging || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!inQuick) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                lastY = event.y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                scrollSheetTo(offset + (lastY - event.y).toInt())
                lastY = event.y
                return true
            }
            // On release the sheet settles at the nearer end.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                scrollSheetTo(if (offset * 2 >= maxOffset) maxOffset else 0)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun scrollSheetTo(target: Int) {
        val max = maxOffset
        val newOffset = target.coerceIn(0, max)
        if (newOffset == offset && atTop == (max > 0 && newOffset == max)) return
        offset = newOffset
        scrollTo(0, newOffset)
        findViewById<View>(bottomViewId)?.translationY = newOffset.toFloat()
        scrollListener?.onOffsetChanged(newOffset)
        val reached = max > 0 && newOffset == max
        if (reached != atTop) {
            atTop = reached
            if (reached) scrollListener?.onTopReached() else scrollListener?.onTopLeft()
        }
    }
}
