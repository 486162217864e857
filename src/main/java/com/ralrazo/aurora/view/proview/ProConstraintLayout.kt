package com.ralrazo.aurora.view.proview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class ProConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams {
        // Every child inflated from XML gets the Pro params, so initAttributes reads its
        // attributes.
        return ProConstraintLayoutParams(context, attrs)
    }

    class ProConstraintLayoutParams(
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
