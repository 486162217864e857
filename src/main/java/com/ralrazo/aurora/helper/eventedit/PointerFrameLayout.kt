package com.ralrazo.aurora.helper.eventedit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import com.lorberio.resimpl.skin.SkinHelper

class PointerFrameLayout(
    context: Context,
    private val surface: View,
    private val anchorRect: Rect?
) : FrameLayout(context) {

    /** Arrow tip Y relative to the surface top, in pixels. */
    var pointerY: Float = 0f
        set(value) { if (field != value) { field = value; invalidate(); } }

    /** Max height for the surface panel. */
    var maxSurfaceHeight: Int = Int.MAX_VALUE
        set(value) { if (field != value) { field = value; requestLayout(); } }

    /** True when the arrow points left. */
    var pointerOnLeft: Boolean = true
        set(value) { if (field != value) { field = value; invalidate(); } }

    /** Whether to draw the bubble with its arrow pointer. Defaults to whether an anchor rect was given. */
    var showPointer: Boolean = anchorRect != null
        set(value) { if (field != value) { field = value; invalidate(); } }

    init {
        // The arrow and shadow are drawn outside the surface bounds, so children and padding must
        // not clip them.
        clipChildren = false
        clipToPadding = false
        // Software layer so the shadow layer drawn by BubbleDrawer shows, and so the child clip
        // path is honoured.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun getSurfaceBounds(): Rect {
        val bounds = Rect(0, 0, surface.width, surface.height)
        // A direct child's left/top already give its position; a deeper descendant needs
        // offsetDescendantRectToMyCoords.
        return if (surface.parent === this) {
            bounds.offset(surface.left, surface.top)
            bounds
        } else {
            offsetDescendantRectToMyCoords(surface, bounds)
            bounds
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Without an anchor or before the surface is laid out there is nothing to point at, so
        // only children are drawn.
        if (!showPointer || anchorRect == null || surface.height == 0) {
            super.dispatchDraw(canvas)
            return
        }

        val panelRect = getSurfaceBounds()
        val panelRectF = RectF(panelRect)
        val density = resources.displayMetrics.density
        val bgColor = SkinHelper.getSkinColor(SkinHelper.getCurrentSkin(context), "dialog").toInt()
        BubbleDrawer.drawBubble(canvas, panelRectF, density, bgColor, pointerOnLeft, pointerY)

        val saveCount = canvas.save()
        // Children are clipped to the same 12dp rounded rect as the bubble body so their corners
        // don't stick out.
        val clipPath = Path().apply {
            val radius = 12 * density
            addRoundRect(RectF(panelRect), radius, radius, Path.Direction.CW)
        }
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Long arithmetic because the default Int.MAX_VALUE plus padding would overflow Int; e.g.
        // MAX_VALUE + 16 stays positive as a Long, and minOf then brings it back into Int range.
        val maxTotal = maxSurfaceHeight.toLong() + paddingTop + paddingBottom
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                minOf(MeasureSpec.getSize(heightMeasureSpec).toLong(), maxTotal).toInt(),
                MeasureSpec.AT_MOST
            )
        )
    }
}
