package com.ralrazo.aurora.view.proview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ProLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        // Children inflated into this layout get Pro params so initAttributes can read their extra
        // attributes.
        return ProLinearLayoutParams(context, attrs)
    }

    class ProLinearLayoutParams(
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
