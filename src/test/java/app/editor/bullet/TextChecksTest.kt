/*
 * Checks TextChecks.nextNlGroup and splitSpansAt on MyBulletSpan runs inside a
 * SpannableStringBuilder. Robolectric supplies the Android text classes that these tests need on
 * the JVM.
 */
package app.editor.bullet

import android.text.SpannableStringBuilder
import com.ralrazo.aurora.editor.span.MyBulletSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Memo lists: bullets are grouped, and a split keeps one bullet on each side.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TextChecksTest {

    @Test
    fun newListGetsTheNextGroupNumber() {
        val text = SpannableStringBuilder(" one\n two")
        MyBulletSpan(null, "ul", 1, 3, false).applySpans(text, 0, 4)
        MyBulletSpan(null, "ul", 2, 3, false).applySpans(text, 5, 9)
        assertEquals(4, TextChecks.nextNlGroup(text))
        // Text without any bullet span starts numbering at 1.
        assertEquals(1, TextChecks.nextNlGroup(SpannableStringBuilder("plain")))
    }

    @Test
    fun splittingInsideABulletCopiesItToTheSecondPart() {
        val text = SpannableStringBuilder(" todo item")
        val span = MyBulletSpan(null, "todo", 1, 1, true)
        span.applySpans(text, 0, text.length)
        TextChecks.splitSpansAt(text, 5)
        val spans = text.getSpans(0, text.length, MyBulletSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(2, spans.size)
        assertEquals(5, text.getSpanEnd(spans[0]))
        assertEquals(5, text.getSpanStart(spans[1]))
        assertEquals("todo", spans[1].nlName)
        assertEquals(true, spans[1].isChecked)
    }
}
