package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import anim.FloatAnimator
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.ImageLoader
import intent.DensityUtils

/**
 * Draws a red rectangle the size of the icon bitmap, shifted across by unit.distance and down by
 * the animator's current value.
 */
class TestView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defs: Int = 0) :
    View(context, attr, defs) {
    val bmpPaint = Paint().apply {
        this.isAntiAlias = true
        this.isFilterBitmap = true
    }
    val rectF = RectF()
    val rect = Rect()

    val iconBitmap: Bitmap = ImageLoader.getInstance()
        .loadResourceBitmap(context, R.drawable.pro_ic_snow, DensityUtils.iconSize())

    /**
     * Animation runs 3000 ms; 100f is the fixed horizontal offset used in onDraw.
     */
    val unit =
        AnimUnit(FloatAnimator(this, DensityUtils.animDistance()), 3000L, 100f, 1f)


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        unit.start()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // save/restore keeps the translate from leaking into later drawing on this canvas.
        canvas.save()
        canvas.translate(unit.distance, unit.anim.currentValue())
        rect.set(0, 0, iconBitmap.width, iconBitmap.height)
        rectF.set(rect)
        bmpPaint.color = Color.RED
        canvas.drawRect(rectF, bmpPaint)
        canvas.restore()
    }

    class AnimUnit(
        val anim: FloatAnimator,
        val durationMs: Long,
        val distance: Float,
        val scale: Float
    ) {
        fun start() {
            anim.start(durationMs)
        }
    }
}
