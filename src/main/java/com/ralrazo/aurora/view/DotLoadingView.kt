package com.ralrazo.aurora.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.R.styleable

class DotLoadingView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

	var animateDots = false

	private var animatorSet: AnimatorSet? = null

	private var scale1 = 1.0f
	private var scale2 = 1.0f
	private var scale3 = 1.0f
	private val peakScale = 1.5f

	var isMultiLine = false
	private var leftText: String = ""
	private var rightText: String = ""
	private var textLayout: StaticLayout? = null

	private val separator = "|"

	init {
		val a = context.obtainStyledAttributes(attrs, styleable.DotLoadingTextView)
		// Attribute index 0 is the first entry of the DotLoadingTextView styleable.
		animateDots = a.getBoolean(0, false)
		a.recycle()

		val fullText = context.getString(R.string.dialog_rate_loading_title)
		splitText(fullText)
		if (animateDots) {
			startAnimation()
		}

	}

	fun setLoadingText(resId: Int) {
		val fullText = context.getString(resId)
		splitText(fullText)
		requestLayout()
		invalidate()
	}

	fun setLoadingText(fullText: String) {
		splitText(fullText)
		requestLayout()
		invalidate()
	}

	/**
	 * Setting the value invalidates the view so each animation frame redraws the dots.
	 */
	private class DotScale1Property : FloatProperty<DotLoadingView>("dotScale1") {
		override fun get(obj: DotLoadingView): Float = obj.scale1
		override fun setValue(obj: DotLoadingView, value: Float) {
			obj.scale1 = value
			obj.invalidate()
		}
	}

	private class DotScale2Property : FloatProperty<DotLoadingView>("dotScale2") {
		override fun get(obj: DotLoadingView): Float = obj.scale2
		override fun setValue(obj: DotLoadingView, value: Float) {
			obj.scale2 = value
			obj.invalidate()
		}
	}

	private class DotScale3Property : FloatProperty<DotLoadingView>("dotScale3") {
		override fun get(obj: DotLoadingView): Float = obj.scale3
		override fun setValue(obj: DotLoadingView, value: Float) {
			obj.scale3 = value
			obj.invalidate()
		}
	}

	/**
	 * Scales around the dot center so it grows in place instead of shifting.
	 */
	fun drawDot(canvas: Canvas, centerX: Float, centerY: Float, dotRadius: Float, scale: Float) {
		canvas.save()
		canvas.scale(scale, scale, centerX, centerY)
		canvas.drawCircle(centerX, centerY, dotRadius, paint)
		canvas.restore()
	}

	// Text before the separator is drawn left of the dots, text after it right of them
	private fun splitText(fullText: String) {
		// Only the first two parts are used; text after a second separator is dropped, and without
		// a separator the right text is empty.
		val parts = fullText.split(separator)
		leftText = parts.getOrNull(0) ?: ""
		rightText = parts.getOrNull(1) ?: ""
	}

	fun startAnimation() {
		// Cancels any running set first so repeated calls never stack animators.
		stopAnimation()

		val animator1 = ObjectAnimator.ofFloat(this, dotScale1Property, 1.0f, peakScale, 1.0f).apply {
			duration = 600
			repeatCount = ValueAnimator.INFINITE
			interpolator = AccelerateDecelerateInterpolator()
		}

		val animator2 = ObjectAnimator.ofFloat(this, dotScale2Property, 1.0f, peakScale, 1.0f).apply {
			duration = 600
			repeatCount = ValueAnimator.INFINITE
			interpolator = AccelerateDecelerateInterpolator()
			// Offsets of 0, 200 and 400 ms against a 600 ms cycle make the dots pulse one after
			// another.
			startDelay = 200
		}

		val animator3 = ObjectAnimator.ofFloat(this, dotScale3Property, 1.0f, peakScale, 1.0f).apply {
			duration = 600
			repeatCount = ValueAnimator.INFINITE
			interpolator = AccelerateDecelerateInterpolator()
			startDelay = 400
		}

		animatorSet = AnimatorSet().apply {
			playTogether(animator1, animator2, animator3)
			start()
		}
	}

	fun stopAnimation() {
		animatorSet?.cancel()
		animatorSet = null
		// Resets scales so a stopped view draws all dots at normal size.
		scale1 = 1.0f
		scale2 = 1.0f
		scale3 = 1.0f
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		stopAnimation()
	}

	companion object {
		private val dotScale1Property = DotScale1Property()
		private val dotScale2Property = DotScale2Property()
		private val dotScale3Property = DotScale3Property()
	}

	override fun onDraw(canvas: Canvas) {
		// When dots are off, the view draws as a plain TextView with its own text.
		if (!animateDots) {
			super.onDraw(canvas)
			return
		}

		val availableWidth = width - paddingLeft - paddingRight

		val leftWidth = paint.measureText(leftText)
		val rightWidth = paint.measureText(rightText)

		val dotRadius = paint.textSize * 0.05f
		val dotSpacing = paint.textSize * 0.25f
		// Three dot diameters plus two gaps; at 20px text that is 3*2 + 5*2 = 16px.
		val dotGroupWidth = dotRadius * 2 * 3 + dotSpacing * 2

		val spaceBetween = paint.textSize * 0.2f

		val fm = paint.fontMetrics
		val textHeight = -fm.ascent + fm.descent
		val lineSpacing = paint.textSize * 0.15f

		if (isMultiLine) {
			// The two-line form puts only the left text and dots on the first line; the right text
			// goes into textLayout below.
			val totalWidth = leftWidth + dotGroupWidth

			val startX = paddingLeft + (availableWidth - totalWidth) / 2f
			val firstLineY = paddingTop + (-fm.ascent)

			canvas.drawText(leftText, startX, firstLineY, paint)

			val dotsStartX = startX + leftWidth
			val dotsCenterY = firstLineY

			drawDot(canvas, dotsStartX + dotRadius, dotsCenterY, dotRadius, scale1)
			drawDot(canvas, dotsStartX + dotSpacing + dotRadius * 3, dotsCenterY, dotRadius, scale2)
			drawDot(canvas, dotsStartX + dotSpacing * 2 + dotRadius * 5, dotsCenterY, dotRadius, scale3)

			val secondLineTop = paddingTop.toFloat() + textHeight + lineSpacing
			// textLayout is built in onMeasure; if no measure has run in multi-line mode, the
			// second line is skipped.
			textLayout?.let { layout ->
				canvas.save()
				canvas.translate(paddingLeft.toFloat(), secondLineTop)
				layout.draw(canvas)
				canvas.restore()
			}
		} else {
			// Centers the baseline vertically: ascent is negative, so subtracting the half-sum of
			// descent and ascent moves the baseline below the middle.
			val y = height / 2f - (paint.descent() + paint.ascent()) / 2f

			val totalWidth = leftWidth + rightWidth + spaceBetween + dotGroupWidth
			val startX = paddingLeft + (availableWidth - totalWidth) / 2f

			canvas.drawText(leftText, startX, y, paint)

			var x = startX + leftWidth

			val circleCenterX = x + dotRadius
			drawDot(canvas, circleCenterX, y, dotRadius, scale1)
			x = circleCenterX + dotRadius * 2 + dotSpacing

			drawDot(canvas, x, y, dotRadius, scale2)
			x += dotRadius * 2 + dotSpacing

			drawDot(canvas, x, y, dotRadius, scale3)

			// The right text starts right after the dot group without adding spaceBetween, so that
			// margin is only reserved in totalWidth.
			canvas.drawText(rightText, startX + leftWidth + dotGroupWidth, y, paint)
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val leftWidth = paint.measureText(leftText)
		val rightWidth = paint.measureText(rightText)
		val dotRadius = paint.textSize * 0.05f
		val dotSpacing = paint.textSize * 0.25f
		val dotGroupWidth = dotRadius * 2 * 3 + dotSpacing * 2
		val spaceBetween = paint.textSize * 0.2f
		// Same width formula as the single-line branch of onDraw; change both together or the
		// measured width and the drawn content drift apart.
		val totalWidth = leftWidth + rightWidth + spaceBetween + dotGroupWidth
		val desiredWidth = (totalWidth + paddingLeft + paddingRight).toInt()

		val fm = paint.fontMetrics
		val textHeight = -fm.ascent + fm.descent
		val lineSpacing = paint.textSize * 0.15f

		val widthMode = MeasureSpec.getMode(widthMeasureSpec)
		val widthSize = MeasureSpec.getSize(widthMeasureSpec)

		val availableWidth = widthSize - paddingLeft - paddingRight
		// Falls back to two lines only when the parent limits the width and the single-line form
		// does not fit; UNSPECIFIED always stays single-line.
		isMultiLine = widthMode != MeasureSpec.UNSPECIFIED && totalWidth > availableWidth

		// With padding wider than the limit, availableWidth is zero or negative, so no
		// StaticLayout is built and single-line height is kept even though isMultiLine is true.
		val desiredHeight = if (isMultiLine && availableWidth > 0) {
			textLayout = StaticLayout.Builder.obtain(rightText, 0, rightText.length, paint, availableWidth)
				.setAlignment(Layout.Alignment.ALIGN_CENTER)
				.setLineSpacing(lineSpacing, 1.0f)
				.setIncludePad(false)
				.build()
			val layoutHeight = textLayout!!.height
			(textHeight + lineSpacing).toInt() + layoutHeight + paddingTop + paddingBottom
		} else {
			textLayout = null
			(textHeight + paddingTop + paddingBottom).toInt()
		}

		val width = resolveSize(desiredWidth, widthMeasureSpec)
		val height = resolveSize(desiredHeight, heightMeasureSpec)

		setMeasuredDimension(width, height)
	}

}
