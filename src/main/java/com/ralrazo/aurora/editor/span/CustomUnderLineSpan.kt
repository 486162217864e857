package com.ralrazo.aurora.editor.span

import android.text.TextPaint
import android.text.style.UnderlineSpan

/**
 * Underline span that also enables anti-aliasing on the paint.
 */
class CustomUnderLineSpan : UnderlineSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isAntiAlias = true
        ds.isUnderlineText = true
    }
}
