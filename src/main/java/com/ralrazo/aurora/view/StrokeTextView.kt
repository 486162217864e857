package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.R.styleable
import font.FontUtils

class StrokeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var strokeColor: Int = Color.BLACK
    private var strokeWidth: Float = 0f
    private var hasStroke: Boolean = false

    init {
        context.theme.obtainStyledAttributes(
            attrs, styleable.StrokeTextView, 0, 0
        ).apply {
            try {
                // Attributes are read by index 0 and 1, so they follow the declared order in the
                // StrokeTextView styleable.
                strokeColor = getColor(0, Color.BLACK)
                strokeWidth = getDimension(1, 0f)
                // A stroke is drawn only when a positive width is given; the default of 0 turns it
                // off.
                hasStroke = strokeWidth > 0
                paint.typeface = FontUtils.getFont(context, R.font.roboto_black) ?: Typeface.DEFAULT_BOLD
            } finally {
                // recycle runs in finally so the TypedArray is returned even when reading fails.
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (hasStroke) {
            // Unused value.
            val text = this.text.toString()

            // 保存原始样式
            val currentTextColor = currentTextColor

            paint.apply {
                style = Paint.Style.STROKE
                strokeWidth = this@StrokeTextView.strokeWidth
            }
            // The stroke is drawn first so the fill pass below is painted over it.
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(currentTextColor)
        }

        // The paint is reset to FILL and the saved text color is restored above, so this
        // second pass draws the filled text in its original color.
        super.onDraw(canvas)
    }
}
