package com.ralrazo.aurora.activity.pro

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils

class ProActivityFirstComparison(
    private var layoutRes: Int = R.layout.activity_pro_first,
    private val proPageName: String = "first"
) : ProActivityFirst(layoutRes, proPageName) {

    private val reportId = 1L

    /**
     * The base flow runs first, so the continue event is reported after the purchase starts, not
     * instead of it.
     */
    override fun onPurchaseStart(productId: String, isSelectYear: Boolean) {
        super.onPurchaseStart(productId, isSelectYear)
        DataReportUtils.reportEvent("fo_vip_continue", reportId)
    }

    override fun onPageShow() {
        super.onPageShow()
        DataReportUtils.reportEvent("fo_vip_show", reportId)
    }

    /**
     * Success is reported twice: once on its own, and once with the bought product ids, so plain
     * counts and a per-product split both stay available.
     */
    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)
        DataReportUtils.reportEvent("fo_vip_success", reportId)
        val reason = resolveSkuType(productIds)
        DataReportUtils.reportEvent("fo_vip_success", reportId, reason)
    }

    /**
     * Left empty so no extra setup runs once billing is ready.
     */
    override fun applyBrazilOffer() {
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * The two monthly ids are listed in a fixed order; this variant offers exactly these plans
     * next to the annual one.
     */
    override fun getMonthBasePlanIds(): List<String> {
        return listOf(
            "subscription-month-partial-abc-1",
            "subscription-month-abc-1",
        )
    }

    override fun getYearBasePlanId(): String = "subscription-annual-t1"

    override fun getYearProductId(): String = "calendar_subscription_annual.test"
}
