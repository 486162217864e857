package com.ralrazo.aurora.manager

/**
 * The pro (VIP) status as the pro pages and dialogs ask for it; it is the billing state of
 * [BillingManager].
 */
object VipManager {

    @JvmStatic
    fun isProUser(): Boolean = BillingManager.isProUser

    @JvmStatic
    fun isVip(): Boolean = BillingManager.isProUser
}
