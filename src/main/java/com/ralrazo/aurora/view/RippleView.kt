package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import intent.DensityUtils

class RippleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Paint is built once in init; changing rippleColor or rippleAlpha later does not update it.
     */
    private val paint = Paint()
    private var bounds = RectF()
    private var rippleRect = RectF()
    private var radius = 0
    private var rippleColor = Color.parseColor("#FFFFFF")
    /**
     * 102 of 255 is about 40% opacity.
     */
    private var rippleAlpha = 102
    private val maxRadius = DensityUtils.dp(20)

    init {
        paint.apply {
            isAntiAlias = true
            color = rippleColor
            alpha = rippleAlpha
        }
    }

    override fun onDraw(canvas: Canvas) {
        // rippleRect starts empty and radius is 0, so nothing visible is drawn until they change.
        canvas.drawRoundRect(rippleRect, radius.toFloat(), radius.toFloat(), paint)
    }
}
