package common

import android.app.Activity
import com.ralrazo.aurora.manager.BillingManagerApp

object PurchaseUtils {

    /**
     * A pro page leaves after a purchase once the user holds pro and the page is still open; a
     * purchase that did not make the user pro keeps the page up.
     */
    @JvmStatic
    fun shouldExitAfterPurchase(activity: Activity): Boolean =
        BillingManagerApp.isPremium() && !activity.isFinishing
}
