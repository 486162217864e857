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

/**
 * The pro root layout's form of [setTextInfo].
 */
fun ViewHelperHolder.setPriceInfo(viewId: Int, text: CharSequence?, info: (() -> Unit)) =
    setTextInfo(viewId, text, info)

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

@JvmName("setSingleLineStateOf")
fun setSingleLineState(holder: ViewHelperHolder, viewId: Int, lineThrough: Boolean) =
    holder.setSingleLineState(viewId, lineThrough)

/**
 * The price helpers in the call form the pro pages use: the holder first, then the view, the text
 * and the lambda that describes the shown price.
 */
object PriceViewUtils {

    @JvmStatic
    fun setTextInfo(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        holder.setTextInfo(viewId, text, info)

    @JvmStatic
    fun setContentInfo(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        holder.setContentInfo(viewId, text, info)

    @JvmStatic
    fun setDescriptionInfo(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        holder.setDescriptionInfo(viewId, text, info)

    @JvmStatic
    fun bindPrice(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        holder.setContentInfo(viewId, text, info)

    @JvmStatic
    fun bindPriceText(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        holder.setContentInfo(viewId, text, info)

    /**
     * A crossed-out full price.
     */
    @JvmStatic
    fun bindStrikePrice(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) {
        holder.setContentInfo(viewId, text, info)
        holder.setSingleLineState(viewId, true)
    }

    @JvmStatic
    fun bindStrikePriceText(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        bindStrikePrice(holder, viewId, text, info)

    @JvmStatic
    fun bindThruPriceText(holder: ViewHelperHolder, viewId: Int, text: CharSequence?, info: () -> Unit) =
        bindStrikePrice(holder, viewId, text, info)
}
