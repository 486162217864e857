package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.utils.ViewPulseUtils

/**
 * Scrolls a highlight segment one fifth of the view's width from left to right over a
 * skin-coloured background, then starts again from just off the left edge.
 */
class SyncProgressView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attr, defStyle) {

    private val duration = 500
    private val rect = RectF()
    private var gradient: LinearGradient? = null
    private var segmentWidth = 0
    private var offset = 0
    private val skinColor = SkinHelper.getPrimaryColor100FromContext(context)
    private var accentColor = Color.parseColor("#26f5fd")
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = accentColor
    }
    private val bgPaint = Paint().apply {
        style = Paint.Style.FILL
        color = skinColor
    }

    private val scrollRunnable = object : Runnable {
        override fun run() {
            if (width >= 0) {
                if (offset >= width) {
                    // Resetting to -segmentWidth makes the segment enter from fully outside the
                    // left edge instead of popping in.
                    offset = -segmentWidth
                } else {
                    // Each 16 ms frame moves width*16/500 px, so one pass takes about 500 ms; for
                    // width 1000 that is 32 px per frame.
                    offset += width * 16 / duration
                }
            }
            // The loop reschedules itself only while VISIBLE; once hidden it stops, and
            // setVisibility restarts it.
            if (visibility == VISIBLE) {
                invalidate()
                postDelayed(this, 16) //60fps
            }
        }
    }

    fun updateGradient() {
        val measuredWidth = measuredWidth
        if (measuredHeight > 0 && measuredWidth > 0) {
            segmentWidth = measuredWidth / 5

            // The gradient is built once, from the first measure with a non-zero size; later
            // measures update segmentWidth but keep this shader.
            if (gradient == null) {
                gradient = LinearGradient(
                    0f, 0f, segmentWidth.toFloat(), 0f,
                    intArrayOf(skinColor, accentColor, skinColor),
                    floatArrayOf(0.0f, 0.5f, 1.0f), Shader.TileMode.CLAMP
                )
                fillPaint.shader = gradient
            }
        }
    }

    fun startScroll() {
        if (visibility == VISIBLE) {
            // Removing any pending callback first means repeated calls never leave two loops
            // posted, which would double the speed.
            stopScroll()
            post(scrollRunnable)
        } else {
            stopScroll()
        }
    }

    fun stopScroll() {
        removeCallbacks(scrollRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startScroll()
    }

    override fun onDetachedFromWindow() {
        ViewPulseUtils.cancelPulseAnimation(this)
        super.onDetachedFromWindow()
        stopScroll()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        rect.set(0f, 0f, width.toFloat(), height.toFloat())

        val layerId = canvas.saveLayer(rect, null)
        canvas.drawRect(rect, bgPaint)
        // The gradient is defined in segment-local coordinates, so this translate moves the shader
        // together with the rect.
        canvas.translate(offset.toFloat(), 0f)
        rect.set(0f, 0f, segmentWidth.toFloat(), height.toFloat())
        canvas.drawRect(rect, fillPaint)
        // Restoring to the saved layer also undoes the translate.
        canvas.restoreToCount(layerId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateGradient()
    }

    override fun setVisibility(visibility: Int) {
        super.visibility = visibility
        startScroll()
    }

    val runnable: Runnable
        get() = scrollRunnable
}
