package com.ralrazo.aurora.view.proview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorberio.libbase.ui.view.MyNestedScrollView

class ProScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MyNestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Children of this scroll view get ProScrollLayoutParams. This lets
     * ProRootLayout.collectLayouts read their feature, ad and sku indexes.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
        return ProScrollLayoutParams(context, attrs)
    }

    class ProScrollLayoutParams(
        context: Context, attrs: AttributeSet?,
        override var featureIndex: Int = -1,
        override var adIndex: Int = -1,
        override var skuIndex: Int = -1
    ) : FrameLayout.LayoutParams(context, attrs), ProLayoutParams {
        init {
            // 从xml属性中读取各个index
            applyAttrs(context, attrs)
        }
    }
}
