package com.ralrazo.aurora.activity.pro.active

import android.os.Bundle
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.activity.BaseProActivity
import app.promotion.PromotionManager

abstract class BaseProActiveAllActivity : BaseProActivity() {

    /**
     * Each subclass supplies the promotion to reset.
     */
    abstract override fun getPromotionName(): PromotionName?

    /** The kind of promotion page: "all" here, the sale pages say "sale". */
    open fun activeType(): String = "all"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the base setup is done before the promotion named by the
        // subclass is reset.
        getPromotionName()?.let { PromotionManager.resetPromotion(it) }
    }
}
