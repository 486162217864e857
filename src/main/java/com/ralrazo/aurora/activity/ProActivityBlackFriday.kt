package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.InputHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.firebase.DataReportUtils
import caldav.SkinManager
import common.PurchaseUtils
import intent.StringUtils
import app.recycler.ViewHelperHolder as BaseViewHolder
import app.dialog.DialogHelper

class ProActivityBlackFriday : BaseProActiveActivity() {

    /**
     * Built once and reused. Later calls only re-show it.
     */
    private var stayDialog: AppCompatDialog? = null

    /**
     * Tells onProductsPurchased whether the purchase began from the retention popup (true) or from
     * the page button (false).
     */
    private var upgradeFromPopup = false

    override fun getLayoutRes(): Int {
        return R.layout.activity_black_friday_pro
    }

    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getSkin().createDarkSkin()
    }

    override fun getVipPageName2(): String {
        return getBf2023Tag()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportEvent("vip_bf2023_show")
        holder?.let {
            val spannable = SpannableString(it.getString(R.string.blackfriday_view_all_plans))
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
            it.setText(R.id.pro_black_friday_to_normal, spannable)
            it.setClickListener(R.id.pro_black_friday_to_normal, View.OnClickListener {
                reportEvent("vip_bf2023_allplans_click")

                // The empty callback means nothing extra happens after the link navigation.
                openProPage("bf2023") { }
            })

            it.setClickListener(R.id.pro_continue_container, View.OnClickListener {
                reportEvent("vip_bf2023_continue")
                upgradeFromPopup = false
                startPurchase("calendar_subscription_annual.v1", true, "firstyear30offv1")
            })

            it.setClickListener(R.id.iv_black_friday_back, View.OnClickListener {
                reportEvent("fo_vip_close")
                reportEvent("vip_bf2023_close")
                // The close icon leads to the retention popup instead of leaving. Only the popup's
                // exit paths call exitPage.
                showStayDialog()
            })
        }

    }

    override fun isFreeTrialEnabled(): Boolean {
        return false
    }

    override fun purchaseMonthly() {
    }

    override fun purchaseOnetime() {
    }

    override fun applySkuPrice(skuDetails: AppSkuDetails?) {
        if (skuDetails != null) {
            val productId = skuDetails.sku
            val priceTrim = skuDetails.priceTrim
            if ("calendar_subscription_annual.v1" == productId) {
                yearlySkuDetails = skuDetails
            } else if ("calendar_subscription_month.v1" == productId) {
                monthlySkuDetails = skuDetails
            } else if ("calendar_otp_v01" == productId || "calendar_otp_fullp.v1" == productId) {
            } else if ("calendar_annual_full" == productId) {
            }
        }
    }

    override fun refreshPrices() {
        super.refreshPrices()

        yearlySkuDetails?.let { yearlyDetails ->
            val yearPriceText = yearlyDetails.getPriceByTag("firstyear30offv1")
            holder?.setText(
                    R.id.pro_details,
                    getString(
                            R.string.pro_details_black_friday,
                            yearPriceText,
                            yearlyDetails.priceTrim))

            monthlySkuDetails?.let { monthlyDetails ->
                val monthlyMicros = monthlyDetails.appSkuPrice.priceAmountMicros
                // Skips the comparison text when the monthly price is zero or unknown, rather than
                // showing a zero price.
                if (monthlyMicros > 0) {
                    // Reference price is twelve monthly payments. For example, 4,990,000 micros ×
                    // 12 / 1,000,000 gives 59.88 in the monthly currency.
                    val originalPriceText = InputHelper.formatPrice(
                            application,
                            monthlyDetails.appSkuPrice.priceCurrencyCode,
                            1f * monthlyMicros * 12 * 1.0 / 1000000
                    )
                    holder?.setText(
                            R.id.tv_black_friday_fun1,
                            getString(R.string.blackfriday_fun_intro_1, yearPriceText, originalPriceText))
                }
            }
        }
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        // Page and popup success events are reported before the base purchase handling, which may
        // change the page state.
        if (upgradeFromPopup) {
            reportEvent("vip_bf2023_success_onpopup")
        } else {
            reportEvent("vip_bf2023_success_onpage")
        }
        reportEvent("vip_bf2023_success")
        super.onPurchaseSuccess(productIds)

        try {
            if (PurchaseUtils.shouldExitAfterPurchase(this)) {
                exitPage()
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun purchaseYearly() {
    }

    override fun purchaseContinue() {
    }

    override fun shouldShowCountdown(): Boolean {
        val countdownText = getCountdownText()
        // The "today" label keeps its layout space while hidden, and the countdown collapses when
        // it is not shown.
        val shouldShowCountdown = !StringUtils.isEmpty(countdownText)
        holder?.setVisibleOrInvisible(R.id.tv_black_friday_today, !shouldShowCountdown)
        holder?.setVisibleOrGone(R.id.tv_black_friday_countdown, shouldShowCountdown)
        return shouldShowCountdown
    }

    override fun onBackPressed() {
        // The back event is logged only when the popup is not already up. A back press on a
        // showing popup is handled by the popup's key listener.
        if (stayDialog != null) {
            if (!stayDialog!!.isShowing) {
                DataReportUtils.reportEvent("vip_bf2023_back")
            }
        } else {
            DataReportUtils.reportEvent("vip_bf2023_back")
        }
        showStayDialog()
    }

    private fun showStayDialog() {
        reportEvent("vip_bf2023_retainpopup_show")
        if (stayDialog == null) {
            // The first call creates the dialog through build(), and later calls show the same
            // instance. This relies on build() displaying the dialog.
            stayDialog = DialogHelper.builder(this).setLayout(R.layout.dialog_black_friday_stay)
                    .setTitle(R.string.blackfriday_stay_title)
                    .setConfirmId(R.id.dialog_give_up)
                    .setConfirmColor(R.string.dialog_exit_anyway)
                    .setDescription(R.string.blackfriday_stay_desc)
                    .setKeyListener { _, keyCode, _ ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            reportEvent("vip_bf2023_popup_back")
                            exitPage()
                            true
                        } else {
                            false
                        }
                    }
                    .setCallback(object : DialogHelper.DialogListener() {
                        override fun onButtonClick(dialog: AppCompatDialog, holder: BaseViewHolder, position: Int) {
                            // Position 0 is the give-up button set with setGiveUpButton.
                            if (position == 0) {
                                this@ProActivityBlackFriday.reportEvent("vip_bf2023_popup_giveup_click")
                                exitPage()
                            }
                        }

                        override fun onCreated(dialog: AppCompatDialog, holder: BaseViewHolder) {
                            super.onCreated(dialog, holder)
                            holder.setClickListener(R.id.dialog_upgrade, View.OnClickListener {
                                // Set before the purchase starts, so the success event is
                                // attributed to the popup.
                                upgradeFromPopup = true
                                this@ProActivityBlackFriday.reportEvent("vip_bf2023_popup_upgrade_click")
                                DialogHelper.dismissSafely(this@ProActivityBlackFriday, dialog)
                                startPurchase("calendar_subscription_annual.v1", true, "firstyear30offv1")
                            })
                        }
                    })
                    .build()
        } else {
            stayDialog!!.show()
        }
    }

    private fun exitPage() {
        // Leave the page from the holder view's message queue when a holder exists
        holder?.itemView?.post {
            // super.onBackPressed bypasses this class's override, so leaving does not reopen the
            // retention popup.
            super.onBackPressed()
        } ?: super.onBackPressed()
    }
}
