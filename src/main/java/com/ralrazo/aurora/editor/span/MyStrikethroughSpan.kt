package com.ralrazo.aurora.editor.span

import android.text.TextPaint
import android.text.style.StrikethroughSpan

class MyStrikethroughSpan : StrikethroughSpan() {

    var showLine = false

    override fun updateDrawState(ds: TextPaint) {
        ds.isStrikeThruText = showLine
        // Alpha is a percent scaled to 0..255: 30% gives 76 when struck through, 87% gives 221
        // otherwise.
        ds.alpha = (if (showLine) 30 else 87) * 255 / 100
    }
}
