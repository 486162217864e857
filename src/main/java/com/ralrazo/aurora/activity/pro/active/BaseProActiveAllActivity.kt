package com.ralrazo.aurora.activity.pro.active

import android.os.Bundle
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.activity.BaseProActivity
import app.promotion.PromotionManager

abstract class BaseProActiveAllActivity : BaseProActivity() {

    /**
     * Each subclass supplies the promotion to reset.
     */
    abstract val promotionName: PromotionName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the base setup is done before the promotion named by the
        // subclass is reset.
        PromotionManager.resetPromotion(promotionName)
    }
}
