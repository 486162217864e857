package app.promotion2

/**
 * Sets and cancels the notification alarms of one kind of promotion. A StrategyHandler passes its
 * promotion's context: onStart cancels what was scheduled, onTick schedules the next alarm with
 * the given delay.
 */
interface ChainHandler<T : PromotionContext> {

    fun cancelNotifications(context: T)

    fun scheduleNext(context: T, delta: Long)

    @Suppress("UNCHECKED_CAST")
    fun onStart(context: PromotionContext) {
        cancelNotifications(context as T)
    }

    @Suppress("UNCHECKED_CAST")
    fun onTick(context: PromotionContext, delta: Long) {
        scheduleNext(context as T, delta)
    }
}
