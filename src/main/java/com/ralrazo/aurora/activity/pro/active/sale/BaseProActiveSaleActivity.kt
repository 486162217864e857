package com.ralrazo.aurora.activity.pro.active.sale

import android.os.Bundle
import com.ralrazo.aurora.activity.pro.active.BaseProActiveAllActivity
import com.ralrazo.aurora.utils.SkuDisplayMapper

abstract class BaseProActiveSaleActivity : BaseProActiveAllActivity() {
    override fun activeType(): String = "sale"

    /** The key the sale is stored under: the page's name. */
    open fun saleKey(): String = getVipPageName()

    /**
     * Chooses the price display from the text now shown. The offer text maps to the offer info and
     * the list-price text to the reference info. Any other text is treated as a mid-animation
     * frame and gets both displays joined.
     */
    fun pickPriceOffer(
        priceText: CharSequence?,
        plan: String,
        tag: String
    ): SkuDisplayMapper.DisplayInfo {
        val product = SkuDisplayMapper.Product(priceConfig(), plan, tag)
        val original = createDisplayInfo(product, "priceYear40ffFirst")
        val target = createDisplayInfo(product, "priceYearByMo")
        val priceStr = priceText?.toString()
        val offerText = priceTexts().offerText()
        val listPriceText = priceTexts().listPriceText()
        return when (priceStr) {
            offerText -> original
            listPriceText -> target
            else -> original.copy(
                display = target.display + original.display,
                note = "Animation: reference -> offer; PRICE is the current frame."
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
