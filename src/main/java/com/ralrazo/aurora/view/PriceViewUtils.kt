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
