package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.libbase.ui.view.MyNestedScrollView
import com.lorberio.resimpl.skin.ToolbarShaderController
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManagerApp

class ProActivityMember : BaseProActivity() {

    private companion object {
        const val PAGE_NAME_MEMBER = "member"
    }

    // 0 月会员，1 年会员，2 终身会员
    private var memberType = 1

    override fun getLayoutRes(): Int {
        return R.layout.activity_pro_member
    }

    override fun getVipPageName2(): String {
        return PAGE_NAME_MEMBER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder?.let {
            ToolbarShaderController(it, R.id.pro_member_page_top, R.id.toolbar_scroll_shader)
                    .bindNestedScrollView(
                            it.findViewById<MyNestedScrollView>(R.id.pro_member_scroll),
                            true, null)

            // Must run before prices arrive, because applySkuPrice filters products by memberType.
            refreshMemberState()
            it.findViewById<TextView>(R.id.pro_member_terms).setOnClickListener(this)
            it.findViewById<TextView>(R.id.pro_member_privacy).setOnClickListener(this)
            it.findViewById<TextView>(R.id.pro_member_restore).setOnClickListener(this)
            it.setClickListener(R.id.pro_member_sku_bg, View.OnClickListener {
                // memberType 0 (monthly) is offered the yearly plan with the "yearly-freetrial"
                // tag. Type 1 (yearly) is offered the one-time product. Type 2 (lifetime) has no
                // action.
                if (memberType == 0) {
                    startPurchase(
                            "calendar_subscription_annual.v1",
                            true,
                            "yearly-freetrial")
                } else if (memberType == 1) {
                    if (BillingManagerApp.isPremium()) {
                        DataReportUtils.reportEvent("viped_year_upgrade_total")
                    }
                    startPurchase("calendar_otp_v01", true)
                }
            })

            it.findViewById<ImageView>(R.id.toolbar_end)?.setOnClickListener {
                finish()
            }
        }
        val privacyText = holder?.getString(R.string.setting_privacy_policy)
        privacyText?.let {
            val spannable = SpannableString(it)
            spannable.setSpan(UnderlineSpan(), 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder?.setText(R.id.pro_member_privacy, spannable)
        }

        val termsText = holder?.getString(R.string.pro_already_buy_Terms)
        termsText?.let {
            val spannable = SpannableString(it)
            spannable.setSpan(UnderlineSpan(), 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder?.setText(R.id.pro_member_terms, spannable)
        }

        val restoreText = holder?.getString(R.string.general_restore)
        restoreText?.let {
            val spannable = SpannableString(it)
            spannable.setSpan(UnderlineSpan(), 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder?.setText(R.id.pro_member_restore, spannable)
        }

    }

    private fun refreshMemberState() {
        holder?.let {
            val manager = BillingManagerApp
            // One-time is checked first, so it takes priority when several purchases coexist. If
            // none match, memberType keeps its default of 1.
            if (manager.isOneTimePurchased()) {
                memberType = 2
                // Lifetime members see no upgrade offer, so the other-plan group is hidden.
                it.setVisibleOrGone(R.id.group_other_plan, false)
                it.setTextRes(R.id.pro_member_type, R.string.pro_already_buy_life_time_plan)
            } else if (manager.isYearlyPurchased()) {
                memberType = 1
                it.setTextRes(R.id.pro_member_other_plan_title, R.string.pro_permanent)
                it.setTextRes(R.id.pro_member_type, R.string.pro_already_buy_annual_plan)
            } else if (manager.isMonthlyPurchased()) {
                memberType = 0
                it.setTextRes(R.id.pro_member_other_plan_title, R.string.pro_annual)
                it.setTextRes(R.id.pro_member_type, R.string.pro_already_buy_month_plan)
            }
        }
    }

    override fun isFreeTrialEnabled(): Boolean {
        return false
    }

    override fun purchaseMonthly() {
    }

    override fun purchaseYearly() {
    }

    override fun purchaseContinue() {
    }

    override fun purchaseOnetime() {
    }

    override fun applySkuPrice(skuDetails: AppSkuDetails?) {
        if (skuDetails != null) {
            val productId = skuDetails.sku
            val priceTrim = skuDetails.priceTrim
            // Each member type shows only its upgrade target's current price and its
            // struck-through full price. Other products are ignored.
            if (memberType == 0 && "calendar_subscription_annual.v1" == productId) {
                yearlySkuDetails = skuDetails
                holder?.setText(R.id.pro_price, priceTrim)
            } else if (memberType == 0 && "calendar_annual_full" == productId) {
                val spannable = SpannableString(priceTrim)
                spannable.setSpan(StrikethroughSpan(), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                holder?.setText(R.id.pro_price_old, spannable)
            } else if (memberType == 1 && "calendar_otp_v01" == productId) {
                holder?.setText(R.id.pro_price, priceTrim)
            } else if (memberType == 1 && "calendar_otp_fullp.v1" == productId) {
                val spannable = SpannableString(priceTrim)
                spannable.setSpan(StrikethroughSpan(), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                holder?.setText(R.id.pro_price_old, spannable)
            }
        }
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)
        // Refreshes the member state after a purchase, so a new plan hides or relabels the upgrade
        // offer.
        refreshMemberState()
    }

}
