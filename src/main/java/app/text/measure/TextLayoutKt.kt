package app.text.measure

import android.graphics.Paint
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import app.text.span.PaddingSpan
import kotlin.math.absoluteValue

val measurer= TextMeasurer()
fun getFontMetrics(info: ParagraphLayoutInfo, paint: TextPaint, textDir: TextDirectionHeuristic, paddingSpans : Array<PaddingSpan>?): Paint.FontMetricsInt? {
    return getEmptyLineFontMetrics2(info, paint, textDir, paddingSpans)
}

private val EMPTY_PADDING = packPadding(0, 0)

// An empty last line is measured by laying out a zero-width space that carries the last padding span.
private fun getEmptyLineFontMetrics2(
    info: ParagraphLayoutInfo,
    paint: TextPaint,
    dir: TextDirectionHeuristic,
    paddingSpans: Array<PaddingSpan>?
): Paint.FontMetricsInt? {
    val lastLine = (info.lineCount() - 1)
    // Runs only when the last line has no characters, as after a trailing newline; otherwise no
    // metrics are returned.
    if (info.layout().getLineStart(lastLine) == info.layout().getLineEnd(lastLine)) {
        if (!paddingSpans.isNullOrEmpty()) {
            val text = SpannableString(ZERO_WIDTH_SPACE)
            val last = paddingSpans.last()
            // On any line after the first, an RTL span is recreated with its flag forced to false;
            // only a single-line paragraph keeps RTL.
            text.setSpan(last.createSpan(0, text.length, when {
                lastLine != 0 && last.isRtl() -> false
                else -> last.isRtl() }), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Width Int.MAX_VALUE keeps the one character on a single line, so line 0 holds all
            // the metrics read below.
            val layout = StaticLayoutFactory.create(text, paint, Int.MAX_VALUE, 0, text.length, dir,
                includePadding = info.isEmpty(), useFallbackLineSpacing = info.ellipsizedWidth())
            val metrics = Paint.FontMetricsInt()
            metrics.ascent = layout.getLineAscent(0)
            metrics.descent = layout.getLineDescent(0)
            metrics.top = layout.getLineTop(0)
            metrics.bottom = layout.getLineBottom(0)
            return metrics
        }
    }
    return null
}

private const val ZERO_WIDTH_SPACE = "\u200B"

fun getSpanPadding(spans1: Array<PaddingSpan>): Long {
    return computeSpanPadding(spans1)
}

private fun computeSpanPadding(spans1: Array<PaddingSpan>): Long {
    var yPadTop = 0
    var yPadBottom = 0
    for (span in spans1) {
        // Only negative paddings count, and the largest magnitude wins; for example left paddings
        // -3 and -7 give a top of 7.
        if (span.leftPadding() < 0) yPadTop = span.leftPadding().absoluteValue.coerceAtLeast(yPadTop)
        if (span.rightPadding() < 0) yPadBottom = span.rightPadding().absoluteValue.coerceAtLeast(yPadBottom)
    }

    // Returning the shared EMPTY_PADDING when both sides are zero skips a new packPadding call.
    return if (yPadBottom == 0 && yPadTop == 0) {
        EMPTY_PADDING
    } else {
        packPadding(yPadTop, yPadBottom)
    }
}

fun getSpans2(info: ParagraphLayoutInfo): Array<PaddingSpan>? {
    return findSpans(info)
}

private fun findSpans(info: ParagraphLayoutInfo): Array<PaddingSpan>? {
    val text = info.text()
    if (text !is Spanned) return null
    // A non-empty text without padding spans gives null, while an empty text always reaches
    // getSpans.
    if (!text.hasSpan(PaddingSpan::class.java) && info.text().length > 0) return null
    return text.getSpans(0, info.text().length, PaddingSpan::class.java)
}

// Extra padding where the glyph bounds of the first/last line exceed that line's ascent/descent.
fun getLayoutPadding(info: ParagraphLayoutInfo): Long = if (
    info.isEmpty() ||
    info.isRtl()
)
    EMPTY_PADDING
else {
    val layout = info.layout()
    val paint = layout.paint
    val text = layout.text
    var firstTop = TextBoundsUtil.getBounds(paint, text, layout.getLineStart(0), layout.getLineEnd(0))

    val defaultTop = layout.getLineAscent(0)

    // Ascent is negative, so a glyph top above it gives a positive gap; for example ascent -20 and
    // bounds top -24 give 4.
    var yPadTop = if (firstTop.top < defaultTop) defaultTop - firstTop.top else layout.topPadding
    // With one line, the first line's bounds are reused for the bottom check.
    if (info.lineCount() != 1) {
        val lastLine = info.lineCount() - 1
        firstTop = TextBoundsUtil.getBounds(
            paint, text,
            layout.getLineStart(lastLine),
            layout.getLineEnd(lastLine)
        )
    }
    val defaultBottom = layout.getLineDescent(info.lineCount() - 1)
    // A glyph bottom below the descent gives the overflow; for example descent 5 and bounds bottom
    // 8 give 3.
    var yPadBottom = if (firstTop.bottom > defaultBottom) firstTop.bottom - defaultBottom else layout.bottomPadding
    if (yPadTop == 0 && yPadBottom == 0) {
        EMPTY_PADDING
    } else
        packPadding(yPadTop, yPadBottom)
}
fun hasEllipsis(layout: Layout, lineCount: Int): Boolean {
    return layout.getEllipsisCount(lineCount) > 0
}

// The first value goes into the high 32 bits, the second into the low 32 bits.
fun packPadding(
            xPad: Int,
            yPad: Int,
        ) = ((yPad.toLong() and 0xFFFFFFFF) or (xPad.toLong() shl 32)).packToLong()

/**
 * Codes 0 to 5 map in order; any other value falls back to FIRSTSTRONG_LTR.
 */
fun Int.toTextDirectionHeuristic(): TextDirectionHeuristic {
    return when (this) {
        0 -> TextDirectionHeuristics.LTR
        1 -> TextDirectionHeuristics.RTL
        2 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
        3 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
        4 -> TextDirectionHeuristics.ANYRTL_LTR
        5 -> TextDirectionHeuristics.LOCALE
        else -> TextDirectionHeuristics.FIRSTSTRONG_LTR
    }
}
