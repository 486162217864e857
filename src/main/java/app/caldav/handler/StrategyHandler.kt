package app.caldav.handler

import app.promotion2.ChainHandler
import app.promotion2.PromotionContext
import app.promotion2.PromotionStrategy
import app.promotion2.PromotionView

/**
 * Both callbacks forward to config when it is present; with no config they do nothing.
 */
open class StrategyHandler(strategy: PromotionView,  handler: ChainHandler<*>?) : PromotionStrategy(strategy, handler) {

    override fun onStart(context: PromotionContext) {
        config?.onStart(context)
    }

    override fun onTick(
        context: PromotionContext,
        time: Long,
    ) {
        config?.onTick(context, time)
    }

}
