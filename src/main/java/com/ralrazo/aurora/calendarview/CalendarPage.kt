package com.ralrazo.aurora.calendarview

import android.graphics.Canvas

/**
 * A page that lays itself out from its size and scrolls inside its host view (the vertical month):
 * the host's layout reaches [onSizeChanged], its drawing [onDraw], its scroll and fling events
 * the three scroll hooks.
 */
abstract class CalendarPage : CalendarViewBase() {

    open fun onScrolled(dx: Int, dy: Int) {}

    open fun onScrollStateChanged(newState: Int) {}

    /** True when the page took the fling itself. */
    open fun onFling(velocityX: Int, velocityY: Int): Boolean = false

    /** The page got [width] x [height] at [top]; [oldHeight] is the height it had before. */
    abstract fun onSizeChanged(width: Int, top: Int, height: Int, oldHeight: Int)

    abstract fun onDraw(canvas: Canvas, todayTopY: Int)

    fun setPageTop(top: Int) = updateTop(top)

    fun setPageHeight(height: Int) = updateHeight(height)

    fun setPageWidth(width: Int) = updateWidth(width)

    override fun onItemSelected(y: Int) {}

    override fun onPressed(x: Int, y: Int) {}

    override fun onLongPressed(x: Int, y: Int): Boolean = false

    override fun layoutItem(left: Int, top: Int, right: Int, bottom: Int) {
        val oldHeight = height
        updateLeft(left)
        updateRight(right)
        contentWidth = right - left
        onSizeChanged(right - left, top, bottom - top, oldHeight)
    }

    override fun drawItem(canvas: Canvas, position: Int) = onDraw(canvas, position)
}
