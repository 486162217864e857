package com.ralrazo.aurora.helper.eventedit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/** Draws a speech-bubble background: rounded rect body + solid triangle arrow + shadow + outline. */
object BubbleDrawer {
    @JvmStatic
    fun drawBubble(canvas: Canvas, body: RectF, density: Float, color: Int, pointerOnLeft: Boolean, pointerY: Float) {
        val bubble = Path()
        val cornerRadius = 12 * density
        bubble.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW)

        val px = if (pointerOnLeft) body.left else body.right
        val py = body.top + pointerY  // pointerY is relative to body top

        // Arrow triangle merged into the body outline.
        val triangle = Path().apply {
            moveTo(px, py - 10 * density)
            // Tip sits 14dp outside the body edge and the base spans 20dp (±10dp) along it,
            // centred on py.
            lineTo(px + (if (pointerOnLeft) -14 else 14) * density, py)
            lineTo(px, py + 10 * density)
            close()
        }
        // Union makes the arrow and body one path so the shadow and outline trace a single shape
        // without a seam.
        bubble.op(triangle, Path.Op.UNION)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            setShadowLayer(6 * density, 0f, 2 * density, Color.argb(45, 0, 0, 0))
        }
        canvas.drawPath(bubble, paint)
        // The shadow is cleared before the stroke so the 0.75dp outline does not cast a second
        // shadow.
        paint.clearShadowLayer()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.75f * density
        paint.color = Color.argb(45, 128, 128, 128)
        canvas.drawPath(bubble, paint)
    }
}
