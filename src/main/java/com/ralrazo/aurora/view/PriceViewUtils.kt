package com.ralrazo.aurora.view

import app.recycler.ViewHelperHolder

/**
 * These three helpers differ only in the setter used for the text; each then binds info to the
 * same view id.
 */
fun ViewHelperHolder.setTextInfo(viewId: Int, text: CharSequence?, info: (() -> Unit)) {
    setTextOrGoneAt(viewId, text)
    this.bindAction(viewId, info)
}

fun ViewHelperHolder.setContentInfo(viewId: Int, text: CharSequence?, info: (() -> Unit)) {
    setTextKeepVisibleAt(viewId, text)
    this.bindAction(viewId, info)
}

fun ViewHelperHolder.setDescriptionInfo(viewId: Int, text: CharSequence?, info: (() -> Unit)) {
    setTextLeaveVisibilityAt(viewId, text)
    this.bindAction(viewId, info)
}

private fun ViewHelperHolder.bindAction(viewId: Int, info: (() -> Unit)?) {
}

/**
 * Draws or clears a line through the text at [viewId], as used for a crossed-out full price.
 */
fun ViewHelperHolder.setSingleLineState(viewId: Int, lineThrough: Boolean) {
    val textView = findView(viewId) as? android.widget.TextView ?: return
    textView.paintFlags = if (lineThrough) {
        textView.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        textView.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

fun setSingleLineState(holder: ViewHelperHolder, viewId: Int, lineThrough: Boolean) =
    holder.setSingleLineState(viewId, lineThrough)
