package html

import android.text.Editable
import android.text.Html
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.view.Gravity
import androidx.core.text.HtmlCompat
import com.ralrazo.aurora.editor.span.MyBulletSpan
import org.xml.sax.XMLReader

/**
 * Converts the HTML that memos, diaries and descriptions are stored as to styled text and back,
 * with the platform's HTML converter. The text is aligned as the view's horizontal gravity says.
 */
object HtmlSpanFormatter {

    /** Styled text for [html], aligned by [gravity]; null html gives empty text. */
    @JvmStatic
    fun fromHtml(gravity: Int, html: String?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(
            HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY, null, ListLineTagHandler())
        )
        // fromHtml ends paragraphs with newlines; the stored text has no trailing line break.
        while (builder.isNotEmpty() && builder[builder.length - 1] == '\n') {
            builder.delete(builder.length - 1, builder.length)
        }
        // List lines get their spans once the text is complete: the spans grow with text typed at
        // a line's end, so they would grow with the text converted after them too.
        for (line in builder.getSpans(0, builder.length, ListLine::class.java)) {
            val start = builder.getSpanStart(line)
            val end = builder.getSpanEnd(line)
            builder.removeSpan(line)
            line.span.applySpans(builder, start, end)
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
    fun toHtml(text: Spanned, option: Int = HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE): String {
        val bullets = text.getSpans(0, text.length, MyBulletSpan::class.java).sortedBy { text.getSpanStart(it) }
        if (bullets.isEmpty()) return HtmlCompat.toHtml(text, option)
        // The converter knows no list lines of the editor: each one is marked by two private-use
        // characters (the start one in place of the line's leading space, which the marker is
        // drawn over), which it writes as character references, then replaced by the line's tag.
        val marked = SpannableStringBuilder(text)
        for (span in bullets.asReversed()) {
            // As paragraph styles the list spans would split the text into paragraphs of their own.
            span.removeAllSpans(marked)
            val start = text.getSpanStart(span)
            marked.insert(text.getSpanEnd(span), LIST_LINE_END.toString())
            if (start < text.length && text[start] == ' ') {
                marked.replace(start, start + 1, LIST_LINE_START.toString())
            } else {
                marked.insert(start, LIST_LINE_START.toString())
            }
        }
        val html = HtmlCompat.toHtml(marked, option)
        val tags = bullets.map { "$LIST_LINE_TAG-${it.nlName}-${it.nlLevel}-${it.nlGroup}-${if (it.isChecked) 1 else 0}" }
        var opened = 0
        var closed = 0
        return Regex("&#${LIST_LINE_START.code};|&#${LIST_LINE_END.code};").replace(html) { match ->
            if (match.value == "&#${LIST_LINE_START.code};") "<${tags[opened++]}>" else "</${tags[closed++]}>"
        }
    }

    private const val LIST_LINE_TAG = "nlline"
    private const val LIST_LINE_START = '\uE000'
    private const val LIST_LINE_END = '\uE001'

    /**
     * Gives a list line written by toHtml (nlline-name-level-group-checked) its MyBulletSpan back,
     * with the leading space the marker is drawn over.
     */
    private class ListLineTagHandler : Html.TagHandler {
        private val starts = ArrayDeque<Int>()

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
            val parts = tag.split('-')
            if (parts.size != 5 || parts[0] != LIST_LINE_TAG) return
            if (opening) {
                starts.addLast(output.length)
                output.append(' ')
            } else if (starts.isNotEmpty()) {
                val span = MyBulletSpan(null, parts[1], parts[2].toIntOrNull() ?: 1, parts[3].toIntOrNull() ?: 1, parts[4] == "1")
                output.setSpan(ListLine(span), starts.removeLast(), output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private class ListLine(val span: MyBulletSpan)

    private fun alignment(gravity: Int): Layout.Alignment? =
        when (Gravity.getAbsoluteGravity(gravity, 0) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
            Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> null
        }
}
