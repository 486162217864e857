package app.promotion2

import com.lorberio.promotion.base.PromotionName
import app.promotion.PromotionInfo
import com.lorberio.promotion.data.NotificationInfo

abstract class PromotionStrategy(
    val strategy: PromotionView,
    val config: ChainHandler<*>?
) {
    /**
     * Read through the view on each access, not cached, so a strategy always sees the context the
     * view currently holds.
     */
    val context: PromotionContext
        get() = strategy.context

    fun getSteps(): List<NotificationInfo> = context.getSteps()

    fun getPromotionClass(): Class<*>? = context.promotionClass

    protected fun getInfo(): PromotionInfo = context.promotionInfo

    /**
     * Both hooks receive the context explicitly; onTick's diff is a time delta in the unit its
     * caller uses.
     */
    abstract fun onStart(viewModel: PromotionContext)

    abstract fun onTick(viewModel: PromotionContext, diff: Long)

    fun getPromotionName(): PromotionName = context.promotionName
}
