package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import intent.DensityUtils
import kotlin.math.PI
import kotlin.math.sin

/**
 * 数字正弦波
 */

class SinView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val paint = Paint()
    val path = Path()
    /**
     * Holds the most recent wave points, newest first, capped at 180 by the runnable.
     */
    var queue: ArrayDeque<PointF> = ArrayDeque(360)
    var queueArray = Array(360) {
        PointF()
    }
    var deg = 0
    var phase = 0f
    var rotate = 0f
    var radius = DensityUtils.dp(80)
    var amplifier = DensityUtils.dp(3)
    var frequency = 4f

    var sinMatrix = Matrix()
    var floatArray = floatArrayOf(0f, 0f)

    init {
        paint.apply {
            color = Color.RED
            style = Paint.Style.STROKE
        }
    }

    var rectF = RectF()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        scheduleNextFrame()
    }

    // Stops the frame loop while detached; a reattach starts it again in onAttachedToWindow.
    override fun onDetachedFromWindow() {
        removeCallbacks(runnable)
        super.onDetachedFromWindow()
    }

    // 每帧旋转一度，并在队首加入新的波形点
    val runnable = Runnable {
        // deg grows without bound; rotation and sin both repeat every 360, so only deg mod 360
        // matters.
        deg++

        queue.addFirst(
            computePoint(
                if (queue.size == 180) {
                    // At 180 points the oldest PointF is taken out and reused, so no new object is
                    // allocated each frame.
                    queue.removeLast()
                } else {
                    PointF()
                }, true
            )
        )

        scheduleNextFrame()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())

        path.reset()

        queue.forEachIndexed { index, f ->
            if (index <= 180) { // 小于半圈，后面做个镜像，就是另一半波了
                if (index == 0) {
                    path.moveTo(f.x, f.y)
                } else {
                    path.lineTo(f.x, f.y)
                }
                queueArray[index] = f
            }
        }
        canvas.run {
            val saveCount = saveLayer(rectF, null)
            // The first half is rotated by -deg and the second by +deg, then mirrored
            // horizontally, so the two halves turn in opposite directions.
            rotate(-deg.toFloat(), this@SinView.width / 2f, this@SinView.height / 2f)
            drawPath(path, paint)
            restoreToCount(saveCount)
            val saveCount1 = saveLayer(rectF, null)
            rotate(deg.toFloat(), this@SinView.width / 2f, this@SinView.height / 2f)
            scale(-1f, 1f, this@SinView.width / 2f, this@SinView.height / 2f)
            drawPath(path, paint)
            restoreToCount(saveCount1)
        }
    }

    private fun scheduleNextFrame() {
        rotate++
        invalidate()
        // Reposts every 16 ms, about 60 fps, until the view is detached.
        postDelayed(runnable, 16)
    }

    fun computePoint(peek: PointF, isFirst: Boolean): PointF {

        // 点1
        val x1 = width / 2f
        // The point starts below the centre at radius plus twice the amplitude plus the wave
        // offset, then is rotated deg degrees around the centre.
        var y1 =
            radius + amplifier * 2 + height / 2f + computeWave(deg.toFloat(), 360f).toFloat()

        sinMatrix.apply {
            setRotate(deg.toFloat(), width / 2f, height / 2f)
        }

        floatArray[0] = x1
        floatArray[1] = y1

        sinMatrix.mapPoints(floatArray)

        peek.set(floatArray[0], floatArray[1])
        return peek
    }

    // f(x) = A * sin(w * x + phi)
    private fun computeWave(degrees: Float, period: Float): Double {
        // With frequency 4 and period 360, one full turn holds 4 sine cycles; phase is in degrees,
        // converted to radians.
        val x = degrees * 2 * PI * frequency / period + phase * 2 * PI / 360f

        return amplifier * sin(x)
    }
}
