package com.ralrazo.aurora.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.InputHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.view.PriceViewUtils
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

class RemoveAdsDialogCallback(
    private val activity: Activity
): DialogHelper.DialogListener() {

    companion object {

        private fun buildQuarterlySubscription(): SkuDisplayMapper.DisplayInfo {
            val sku = SkuDisplayMapper.Product(
                "calendar_removeads_sub_quarter",
                "calendar-removeads-3month-v1"
            )
            val skuDetails = BillingManager.findSubsSkuDetails(sku.sku)
            val priceDisplay = SkuDisplayMapper.createSubsDisplay(
                skuDetails,
                sku.sku,
                sku.basePlan
            )
            return SkuDisplayMapper.DisplayInfo(
                listOf(priceDisplay.appendNote("quarter / 3")),
                sku
            )
        }
    }


    override fun onCreated(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder
    ) {
        super.onCreated(alertDialog, baseViewHolder)

        // The monthly figure for the quarterly plan is price micros / (1,000,000 × 3), e.g.
        // 29,970,000 → 9.99. Missing details, a missing plan price or a failed format all fall
        // back to "--".
        val monthPrice = BillingManager.findSubsSkuDetails("calendar_removeads_sub_quarter")?.run {
            getSubsAppSkuPrice("calendar-removeads-3month-v1")?.let {
                val monthCount = 3
                val perMonth = (it.priceAmountMicros * 1.0 / (1000000 * monthCount))
                InputHelper.formatPrice(activity.application, it.priceCurrencyCode, perMonth)?.run {
                    activity.getString(R.string.general_n_special_month, this)
                }
            }
        } ?: activity.getString(R.string.general_n_special_month, "--")
        // The lambda builds display info for the same product and base plan used in the price
        // above.
        PriceViewUtils.setTextInfo(baseViewHolder, R.id.tv_no_ads_price, monthPrice) {
            buildQuarterlySubscription()
        }
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        when (which) {
            // Button 0 starts the quarterly purchase. The listener dismisses only on success, so
            // the dialog stays up while buying. Any other button reports and dismisses.
            0 -> {
                DataReportUtils.reportEvent("vip_continue_removeads")
                BillingManager.purchaseSubs(
                    activity, "calendar_removeads_sub_quarter",
                    "calendar-removeads-3month-v1",
                    RemoveAdsPurchaseListener(dialog)
                )
            }

            else -> {
                DataReportUtils.reportEvent("vip_show_removeads_withadsc")
                dialog.dismiss()
            }
        }
    }
}
