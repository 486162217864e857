package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.PurchaseListener
import com.ralrazo.aurora.firebase.DataReportUtils
import app.toast.ToastUtils

class RemoveAdsPurchaseListener(
    private val dialog: AppCompatDialog,
) : PurchaseListener {

    /**
     * Every call here counts as success: it reports, shows a toast and dismisses. Disconnects and
     * billing errors do nothing, so the dialog stays open.
     */
    override fun onPurchasesLoaded(
        productIds: List<String>,
        purchaseInfo: String?,
        foundProductType: String?
    ) {
        DataReportUtils.reportEvent("vip_success_removeads")
        ToastUtils.showResourceToast(R.string.remove_ads_success)
        dialog.dismiss()
    }

    override fun onServiceDisconnected() {
    }

    override fun onBillingError() {
    }
}
