package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.InputHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManagerApp
import app.calendar.model.BenefitItem

import caldav.SkinManager
import intent.ActivityUtils
import app.adapter.BenefitsAdapter as BenefitAdapter

class ProActivityNormal : BaseProActivity() {
    val benefitsAdapter: BenefitAdapter by lazy { BenefitAdapter() }

    fun onCloseClick(view: View?) {
        if (getFromPageName() == "bf2023") {
            DataReportUtils.reportEvent("vip_bf2023_allplans_back")
        }
        logEvent("fo_vip_close")
        onBackPressed()
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)
        // Any exception from the finish check is reported rather than thrown, so a failed check
        // leaves the activity open.
        try {
            if (ActivityUtils.shouldFinish(this)) {
                finish()
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun refreshPrices() {
        super.refreshPrices()
        // Runs after the base refresh so the price views use the yearly and monthly details as
        // they stand after it.
        updatePrices(yearlySkuDetails, monthlySkuDetails)
    }

    override fun isFreeTrialEnabled(): Boolean {
        // Free trial is on when either value matches on its own; other values disable it.
        return startTime == 3L || firstOpenTime == 4L
    }

    /**
     * Does nothing when holder is null. The list is rebuilt on each call, and only the first two
     * entries have the second flag set to true.
     */
    fun setupBenefits() {
        holder?.let { holder ->
            (holder.findView(R.id.rv_benefits) as RecyclerView).adapter = benefitsAdapter
            benefitsAdapter.setItems(arrayListOf<BenefitItem>().apply {
                add(BenefitItem(R.string.pro_benefits_multiple_calendar_views, true, true))
                add(BenefitItem(R.string.pro_benefits_sync, true, true))
                add(BenefitItem(R.string.pro_benefits_enhanced_alarm, false, true))
                add(BenefitItem(R.string.pro_benefits_exquisite_themes, false, true))
                add(BenefitItem(R.string.pro_widgets, false, true))
                add(BenefitItem(R.string.event_countdown, false, true))
                add(BenefitItem(R.string.pro_benefits_recording_in_memo, false, true))
                add(BenefitItem(R.string.pro_benefits_multiple_attachments, false, true))
                add(BenefitItem(R.string.pro_benefits_customized_ringtone, false, true))
                add(BenefitItem(R.string.pro_benefits_customized_reminder_layout, false, true))
                add(BenefitItem(R.string.pro_benefits_interesting_calendar, false, true))
                add(BenefitItem(R.string.auto_sync, false, true))
                add(BenefitItem(R.string.stay_no_ad, false, true))
            })
        }
    }

    /**
     * Each known SKU id fills its own price views; an unknown id or a null argument changes
     * nothing.
     */
    public override fun applySkuPrice(skuDetails: AppSkuDetails?) {
        skuDetails?.let {
            val billingSku = skuDetails.sku
            // The yearly product shows the price of the base plan that Continue and the Yearly row buy.
            val priceTrim = if (billingSku != getYearProductId()) skuDetails.priceTrim
                else skuDetails.getSubsAppSkuPrice(getYearBasePlanId())?.price?.trim().orEmpty()
            when {
                "calendar_subscription_annual.v1" == billingSku -> {
                    yearlySkuDetails = skuDetails
                    setYearFreeDesc(priceTrim)
                    setBilledTipYear(priceTrim)
                    // The continue button is refreshed only when annual details arrive, not for
                    // the other SKUs.
                    refreshContinueButton(skuDetails)
                    setYearPrice(priceTrim)
                }

                "calendar_subscription_month.v1" == billingSku -> {
                    monthlySkuDetails = skuDetails
                    setMonthPrice(priceTrim)
                }

                "calendar_otp_v01" == billingSku -> {
                    setOnetimePrice(priceTrim)
                }

                "calendar_otp_fullp.v1" == billingSku -> {
                    setOnetimeOldPrice(priceTrim)
                }

                "calendar_annual_full" == billingSku -> {
                    setYearOldPrice(priceTrim)
                }
            }
        }
    }

    /**
     * The upgrade event is reported before the purchase starts, and only for users who already
     * hold the monthly plan.
     */
    override fun purchaseMonthly() {
        if (BillingManagerApp.isMonthlyPurchased()) {
            DataReportUtils.reportEvent("viped_month_upgrade_total")
        }
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun purchaseOnetime() {
        if (BillingManagerApp.isMonthlyPurchased()) {
            DataReportUtils.reportEvent("viped_month_upgrade_total")
            DataReportUtils.reportEvent("viped_month_upgrade_otp")
        }
        startPurchase("calendar_otp_v01", true)
    }

    override fun purchaseYearly() {
        if (BillingManagerApp.isMonthlyPurchased()) {
            DataReportUtils.reportEvent("viped_month_upgrade_total")
            DataReportUtils.reportEvent("viped_month_upgrade_year")
        }
        startPurchase(
            "calendar_subscription_annual.v1",
            true,
            "yearly-freetrial"
        )
    }

    /**
     * A user who already holds the yearly plan is sent to the one-time product; anyone else gets
     * the annual plan with the free-trial offer.
     */
    override fun purchaseContinue() {
        if (BillingManagerApp.isYearlyPurchased()) {
            startPurchase("calendar_otp_v01", false)
        } else {
            startPurchase(
                "calendar_subscription_annual.v1",
                false,
                "yearly-freetrial"
            )
        }
    }

    override fun getLayoutRes(): Int {
        // Only the value 2 selects the alternate layout; onCreate relies on the same value to show
        // the comment and benefit views that belong to it.
        return if (startTime == 2L) {
            R.layout.activity_common_pro_ab_type2
        } else {
            R.layout.activity_common_pro
        }
    }

    override fun getVipPageName2(): String {
        return BaseProActivity.getVipPageName()
    }

    /**
     * The bf2023 entry page always uses a dark skin, whatever skin is current.
     */
    override fun getSkinEntry(): SkinEntry {
        return if (getFromPageName() == "bf2023") {
            SkinManager.getSkin().createDarkSkin()
        } else {
            SkinManager.getSkin().getCurrentSkinOrDefault()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows a loading text until real prices arrive through applySkuPrice.
        setBilledTipYear(getString(R.string.loading_price))

        setupBanner(true)
        holder?.let { holder ->
            holder.setClickListenerForIds({ view -> onCloseClick(view) }, R.id.iv_close, R.id.iv_back)
            if (getFromPageName() == "bf2023") {
                holder.setVisible(R.id.iv_back, true)
                holder.setVisible(R.id.iv_close, false)
                holder.setShown(R.id.common_pro_tip,false)
                holder.setShown(R.id.common_pro_title,false)
            }
            (holder.findView(R.id.pro_toolbar_restore) as TextView).setOnClickListener(this)
            // A premium user gets the already-bought title; the monthly tip is added only on top
            // of that.
            if (BillingManagerApp.isPremium()) {
                holder.setTextRes(R.id.common_pro_title, R.string.pro_already_buy_title)
                if (BillingManagerApp.isMonthlyPurchased()) {
                    holder.setTextRes(R.id.common_pro_tip, R.string.pro_already_buy_month_plan)
                }
            }
            if (startTime == 2L) {
                val firstOpenType = firstOpenTime
                // Values 2, 3 and 4 show the benefits list and differ only in which comment view
                // is visible; any other value hides the benefits and shows user_comment.
                if (firstOpenType == 2L) {
                    holder.setVisible(R.id.user_comment, true)
                    holder.setVisible(R.id.version_benefits, true)
                    holder.setVisible(R.id.user_comment1, false)
                    setupBenefits()
                } else if (firstOpenType == 3L) {
                    holder.setVisible(R.id.user_comment, false)
                    holder.setVisible(R.id.version_benefits, true)
                    holder.setVisible(R.id.user_comment1, true)
                    setupBenefits()
                } else if (firstOpenType == 4L) {
                    holder.setVisible(R.id.user_comment, true)
                    holder.setVisible(R.id.version_benefits, true)
                    holder.setVisible(R.id.user_comment1, false)
                    setupBenefits()
                } else {
                    holder.setVisible(R.id.version_benefits, false)
                    holder.setVisible(R.id.user_comment1, false)
                    holder.setVisible(R.id.user_comment, true)
                }
            }
        }
    }

    override fun updateSavingsPercent(
        monthlySkuDetails: AppSkuDetails?,
        yearlySkuDetails: AppSkuDetails?,
        shouldUpdateText: Boolean
    ) {
        // Both SKUs are needed; with either one absent nothing is changed, including the year
        // price.
        if (monthlySkuDetails == null || yearlySkuDetails == null) return
        var savePercent: Int = 0
        try {

            val monthToYearPrice =
                yearlySkuDetails.appSkuPrice.priceAmountMicros.toFloat()
            val yearPlanPrice = monthlySkuDetails.getSubsAppSkuPrice(getYearBasePlanId())
            val originYearPrice = yearPlanPrice.priceAmountMicros

            // A zero or negative amount stops here, before any price is shown, so the division by
            // 12 below never runs on a zero monthly amount.
            if (originYearPrice <= 0) return
            // Divides the monthly subscription's micros by 12, e.g. 12_000_000 micros becomes
            // 1_000_000 micros per slot.
            val monthPrice = originYearPrice / 12.toFloat()

            // The value passed converts micros to currency units, e.g. 1_000_000 micros becomes
            // 1.0 in the monthly SKU's currency code.
            setYearPrice(
                InputHelper.formatPrice(
                    application,
                    yearPlanPrice.priceCurrencyCode,
                    monthPrice * 1.0 / 1000_000
                )
            )

            // The year price label is already set at this point; only the savings percent depends
            // on this flag.
            if (!shouldUpdateText) {
                return
            }

            // Percent is taken against the yearly amount and truncated toward zero by toInt, e.g.
            // yearly 5_000_000 and monthPrice 1_000_000 give 80.
            savePercent = ((monthToYearPrice - monthPrice) * 100 / (monthToYearPrice)).toInt()
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            return
        }
        // Failures while showing the savings label are ignored
        try {
            findViewById<TextView>(R.id.tv_save)?.text =
                getString(R.string.save_percent, savePercent)
        } catch (e: Exception) {
        }
    }
}
