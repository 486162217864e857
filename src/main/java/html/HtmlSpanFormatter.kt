package html

import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.view.Gravity
import androidx.core.text.HtmlCompat

/**
 * Converts the HTML that memos, diaries and descriptions are stored as to styled text and back,
 * with the platform's HTML converter. The text is aligned as the view's horizontal gravity says.
 */
object HtmlSpanFormatter {

    /** Styled text for [html], aligned by [gravity]; null html gives empty text. */
    @JvmStatic
    fun fromHtml(gravity: Int, html: String?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(
            HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        )
        // fromHtml ends paragraphs with newlines; the stored text has no trailing line break.
        while (builder.isNotEmpty() && builder[builder.length - 1] == '\n') {
            builder.delete(builder.length - 1, builder.length)
        }
        alignment(gravity)?.let {
            builder.setSpan(AlignmentSpan.Standard(it), 0, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    @JvmStatic
    fun format(gravity: Int, html: String?): SpannableStringBuilder = fromHtml(gravity, html)

    @JvmStatic
    fun formatHtml(gravity: Int, html: String?): SpannableStringBuilder = fromHtml(gravity, html)

    @JvmStatic
    fun createSpan(gravity: Int, html: String?): SpannableStringBuilder = fromHtml(gravity, html)

    /** HTML for [text]; [option] is an HtmlCompat.TO_HTML_* paragraph option. */
    @JvmStatic
    @JvmOverloads
    fun toHtml(text: Spanned, option: Int = HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE): String =
        HtmlCompat.toHtml(text, option)

    private fun alignment(gravity: Int): Layout.Alignment? =
        when (Gravity.getAbsoluteGravity(gravity, 0) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
            Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> null
        }
}
