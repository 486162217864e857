package com.ralrazo.aurora.view.proview

import android.content.Context
import android.util.AttributeSet
import com.ralrazo.aurora.R

interface ProLayoutParams {
    var adIndex: Int
    var featureIndex: Int
    var skuIndex: Int

    /**
     * Each index stays -1 when its attribute is absent. The numbers are positions within the
     * styleable, and the typed array is recycled after reading.
     */
    fun applyAttrs(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ProRootLayout_Layout
        ).apply {
            // 按styleable中的下标读取
            featureIndex = getInt(2, -1)
            adIndex = getInt(0, -1)
            skuIndex = getInt(4, -1)
        }.recycle()
    }
}
