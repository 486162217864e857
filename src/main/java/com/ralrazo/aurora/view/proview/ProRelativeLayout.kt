package com.ralrazo.aurora.view.proview

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class ProRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        // Children inflated into this layout get Pro params so initAttributes can read their extra
        // attributes.
        return ProRelativeLayoutParams(context, attrs)
    }

    class ProRelativeLayoutParams(
        context: Context,
        attrs: AttributeSet?,
        override var featureIndex: Int = -1,
        override var adIndex: Int = -1,
        override var skuIndex: Int = -1
    ) : LayoutParams(context, attrs), ProLayoutParams {

        init {
            applyAttrs(context, attrs)
        }

    }
}
