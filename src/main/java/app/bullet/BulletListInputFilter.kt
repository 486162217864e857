package app.bullet

import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.widget.EditText
import com.ralrazo.aurora.editor.span.MyBulletSpan
import com.ralrazo.aurora.firebase.DataReportUtils
import app.editor.bullet.TextChecks

class BulletListInputFilter: InputFilter {

    companion object BulletHelper {
        /**
         * Only works on an Editable and on a range inside the text; removes bullet spans that
         * begin at or after dstart, so a bullet starting before the edited range survives.
         */
        fun removeBulletSpans(dest: Spanned, dstart: Int, dend: Int) {
            if (dest is Editable) {
                dest.let {
                    if (dstart < 0 || dend > it.length) return@let
                    try {
                        val spans = it.getSpans(dstart, dend, MyBulletSpan::class.java)
                        spans?.forEach { span ->
                            val start = it.getSpanStart(span)
                            if (start >= dstart) {
                                it.removeSpan(span)
                            }
                        }
                    } catch (e: Exception) {
                        // Span lookup or removal failures are reported instead of thrown so that
                        // typing is never interrupted.
                        DataReportUtils.reportException(e)
                    }
                }
            }
        }


        fun toggleBullet(edit: EditText, editable: Editable, newNlName: String) {
            val selectionStart = Selection.getSelectionStart(editable)
            if (selectionStart == -1) return
            val currentLineStart = findLineStart(editable, selectionStart)
            val currentLineEnd = findLineEnd(editable, selectionStart)
            // currentLineStart - 1 is the newline ending the previous line; for the first line
            // findLineStart gets -1 and returns 0, so the current line counts as its own previous
            // line.
            val lastLineStart = findLineStart(editable, currentLineStart - 1)
            val currentSpan = findBulletSpan(editable, currentLineStart)
            val lastLineSpan = findBulletSpan(editable, lastLineStart)

            // 判断当前行是否存在 bullet 点
            if (currentSpan != null && editable.getSpanStart(currentSpan) == currentLineStart) {
                // Choosing the same list type again turns the bullet off; a different type
                // switches the whole group over.
                if (newNlName == currentSpan.nlName) {
                    currentSpan.removeAllSpans(editable)
                    // 删除点后，检测行首是否有空格
                    if (editable.get(currentLineStart) == ' ') {
                        editable.delete(currentLineStart, currentLineStart + 1)
                    }
                    TextChecks.resetBulletNames(edit, currentSpan.nlGroup)
                } else {
                    TextChecks.applyNlNameToText(edit, newNlName, currentSpan.nlGroup)
                }
            } else {
                val newLevel: Int
                val newGroupId: Int
                // Following a bullet of the same type, the new one joins that group one level
                // deeper; otherwise it starts a new group at level 1.
                if (lastLineSpan != null && lastLineSpan.nlName == newNlName) {
                    newLevel = lastLineSpan.nlLevel + 1
                    newGroupId = lastLineSpan.nlGroup
                } else {
                    newLevel = 1
                    newGroupId = -1
                }
                val group = if (newGroupId == -1) TextChecks.nextNlGroup(editable) else newGroupId
                // 加点
                // 先在行首加个空格
                editable.insert(currentLineStart, " ")
                val span = MyBulletSpan(edit, newNlName, newLevel, group, false)
                // One is added because the leading space inserted above shifts the line end right
                // by one.
                val newSpanEndIndex = currentLineEnd + 1
                span.applySpans(editable, currentLineStart, newSpanEndIndex)
                TextChecks.resetBulletNames(edit, group)
            }
        }


        /**
         * 找到样式结束的位置
         */
        fun findLineEnd(spanned: Spanned, position: Int): Int {
            val nlEnd = spanned.indexOf('\n', position)
            return if (nlEnd == -1) spanned.length else nlEnd
        }

        /**
         * 找到样式开始的位置
         */
        fun findLineStart(spanned: Spanned, position: Int): Int {
            if (position <= 0) return 0
            if (position < spanned.length && spanned[position - 1] == '\n') return position
            val nlStart = spanned.lastIndexOf('\n', position - 1)
            return if (nlStart == -1) 0 else nlStart + 1
        }

        fun findBulletSpan(spanned: Spanned, position: Int): MyBulletSpan? {
            var itemSpan: MyBulletSpan? = null
            val end = position + 1
            if (position >= 0 && end <= spanned.length) {
                val spans = spanned.getSpans(position, end, MyBulletSpan::class.java)
                if (spans != null && spans.isNotEmpty()) {
                    itemSpan = spans[0]
                }
            }
            return itemSpan
        }
    }


    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // An empty source means deletion, so only spans in the deleted range are cleared and null
        // keeps the change as is.
        if (source.length == 0) {
            BulletHelper.removeBulletSpans(dest, dstart, dend)
            // 用来删除其他文本
            return null
        }
        val cleaned = removeBullets(source)
        // Bullets are extended on the cleaned text before spans in the replaced range of dest are
        // dropped.
        val new = applyBulletsOnNewLines(cleaned, source, dest, dstart)
        BulletHelper.removeBulletSpans(dest, dstart, dend)
        return new
    }

    private fun applyBulletsOnNewLines(input: CharSequence?, source: CharSequence?, dest: Spanned, dstart: Int): CharSequence? {
        var indexOfLastSpan= dstart
        // New lines only get bullets when the line where the insertion starts already has one.
        val currentSpan = BulletHelper.findBulletSpan(dest, BulletHelper.findLineStart(dest, dstart))
        if (currentSpan != null) {
            val result = SpannableStringBuilder(input?:source)
            var nlName: Int
            var nlStart = 0
            var hadSpan = false
            do {
                nlName = result.indexOf('\n', nlStart)
                if (nlName != -1) {
                    // nlStart moves to the end of the line after this newline, so the next search
                    // begins past the line just handled.
                    nlStart = BulletHelper.findLineEnd(result, nlName + 1)
                    val start = nlName+1
                    // A line that already begins with a space keeps it; otherwise a space is
                    // inserted and the line end moves by one.
                    if (start < result.length && result[start] == ' ') {

                    } else {
                        result.insert(start, " ")
                        nlStart++
                    }
                    hadSpan = true
                    // Each new line copies the current bullet's settings and starts unchecked.
                    val nextBulletSpan = MyBulletSpan(currentSpan)
                    indexOfLastSpan = nlStart
                    nextBulletSpan.applySpans(result, start, indexOfLastSpan)
                    nextBulletSpan.setChecked(false)
                }
            } while (nlName != -1)
            if (hadSpan) {
                return result
            }
        }
        // With no bullet line, or no newline in the text, input is returned, which is null when
        // removeBullets changed nothing and so keeps the source.
        return input
    }

    /**
     * Replaces system BulletSpans other than MyBulletSpan by deleting each span and the character
     * it starts on; returns null when nothing was changed.
     */
    private fun removeBullets(input: CharSequence?): CharSequence? {
        // 移除原来的系统图标
        if (input is Spannable) {
            val modified = input.getSpans(0, input.length, BulletSpan::class.java)
            if (modified != null && modified.isNotEmpty()) {
                val result = SpannableStringBuilder(input)
                modified.forEach { span ->
                    if (span is MyBulletSpan) {

                    } else {
                        val start = result.getSpanStart(span)
                        result.removeSpan(span)
                        result.delete(start, if (start < result.length) start + 1 else start)
                    }
                }
                return result
            }
        }
        return null
    }
}
