package com.ralrazo.aurora.manager

/**
 * Pro status checks of the pro pages and widgets, answered from [BillingManager].
 */
object ProManager {

    @JvmStatic
    fun isProUser(): Boolean = BillingManager.isProUser

    @JvmStatic
    fun isPro(): Boolean = BillingManager.isProUser

    /**
     * A subscriber cannot buy a second subscription, so the page offers the one-time product.
     */
    @JvmStatic
    fun preferOneTime(): Boolean = BillingManager.isAnySubsActive
}
