package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.ralrazo.aurora.utils.SkuDisplayMapper

class PriceTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {
    /**
     * Never assigned here, so it stays null.
     */
    internal var priceInfo: SkuDisplayMapper.DisplayInfo? = null
        private set

    /**
     * Empty body: the info callback passed in is never invoked.
     */
    fun updatePriceInfo(info: () -> Unit) {
    }

    /**
     * The text is set before the callback is handed over, so any later use sees the new text.
     */
    fun setPriceText(sequence: CharSequence?, info: () -> Unit) {
        text = sequence
        updatePriceInfo(info)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }
}
