package com.ralrazo.aurora.utils

import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.AppSkuPrice

/**
 * Utility class to convert [AppSkuDetails] to simple strings for display
 */
object SkuDisplayMapper {

    data class DisplayInfo(
        val display: List<Display>,
        val purchase: Product,
        val note: String = "",
        /** 用于UI显示的价格 */
        val shownPrice: String? = null,
        /** 额外需要购买的其他 sku 列表 */
        val additionalPurchases: List<Product> = emptyList(),
        /** 用于日志查验/详情核对的产品信息 */
        val inspectionProduct: Product? = null
    )

    data class Display(
        val product: Product,
        val price: String,
        val note: String = ""
    ) {
        fun appendNote(description: String): Display {
            // Blank notes are dropped, so there is no leading "; " when the existing note is
            // empty.
            val composed = listOf(note, description)
                .filter { it.isNotBlank() }
                .joinToString("; ")
            return copy(note = composed)
        }
    }

    /**
     * 产品描述结构：sku、基础计划（basePlan）、标签（tag）
     */
    data class Product(
        val sku: String,
        val basePlan: String,
        val tag: String = ""
    )

    /**
     * 将订阅类 [AppSkuDetails] 映射为三列产品描述：sku、basePlan、标签（tag）。
     * 尝试按 basePlan（及 tag）命中与构造；若详情未加载或命中失败，仍以查询参数输出，并给出 note 标注
     */
    fun createSubsDisplay(details: AppSkuDetails?, sku: String, plan: String, tag: String? = null): Display {
        /**
         * The loaded details take priority for the sku. Otherwise the queried sku is used.
         */
        val skuOut = details?.sku ?: sku
        val matchedPrice: AppSkuPrice? = when {
            // A non-empty tag narrows the match to that tag within the plan. A null or empty tag
            // looks up the plan alone.
            !tag.isNullOrEmpty() -> details?.findSubsAppSkuPriceByTagInPlan(plan, tag)
            else -> details?.getSubsAppSkuPrice(plan)
        }
        /**
         * This is used only when nothing matched. It echoes the query exactly as it was given,
         * with a null tag shown as an empty string.
         */
        val querying = Product(sku, plan, tag.orEmpty())
        /**
         * A null matchedPrice covers both cases, details not loaded and no match, and the note
         * tells them apart.
         */
        if (matchedPrice == null) {
            val note = if (details == null) {
                "NOT LOADED: product details unavailable; query parameters only"
            } else {
                "NO MATCH: basePlan/tag not found in loaded product; query parameters only"
            }
            return Display(
                product = querying,
                price = "unavailable",
                note = note
            )
        }

        val basePlan = matchedPrice.basePlanId.orEmpty()
        /**
         * Several tags are joined with commas, and null tags become an empty string.
         */
        val tagText = matchedPrice.tags?.joinToString(",").orEmpty()
        val product = Product(skuOut, basePlan, tagText)
        val price = matchedPrice.price?.orEmpty().orEmpty()
        /**
         * The matched price can belong to a different basePlan than the one requested, so that
         * case is flagged with the plan that was asked for.
         */
        val note = if (matchedPrice.basePlanId != plan) "FALLBACK: requested basePlan=${plan}" else ""
        return Display(product = product, price = price, note = note)
    }

    /**
     * 将一次性交易的 [AppSkuDetails] 映射为三列产品描述：sku、basePlan、标签（tag）。
     * basePlan 与 tag 固定为 "N/A"
     */
    fun createOneTimeDisplay(details: AppSkuDetails?, sku: String): Display {
        val skuOut = details?.sku ?: sku
        // The price is an empty string when details are missing, unlike "unavailable" in the
        // subscription path.
        val price = details?.inAppPrice.orEmpty()
        val product = Product(skuOut, "N/A", "N/A")
        val note = if (details == null) "NOT LOADED: product details unavailable; one-time product" else "one-time product"
        return Display(product = product, price = price, note = note)
    }
}
