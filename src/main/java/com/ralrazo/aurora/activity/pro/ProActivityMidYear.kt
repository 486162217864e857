package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActiveActivity
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.content.DialogInterface
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatDialog
import androidx.core.text.buildSpannedString

import com.lorberio.resimpl.skin.data.SkinEntry
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.ProManager
import com.ralrazo.aurora.pool.TimeUtils as DateUtils
import app.dialog.DialogHelper
import com.ralrazo.aurora.view.proview.ProLayoutFrom

import caldav.SkinManager
import app.recycler.ViewHelperHolder as BaseViewHolder
import com.ralrazo.aurora.utils.DialogUtils

import calendar.agenda.calendarplanner.agendaplanner.R

class ProActivityMidYear(
    private val layoutRes: Int = R.layout.activity_pro_mid_year,
    private val proPageName: String = "mid2024",
) : BaseProActiveActivity() {

    private var retainDialog: AppCompatDialog? = null

    // The retain dialog is offered only once per page
    private var retainPending = true

    private fun finishBackPress() {
        // Wraps the base back handling so it can be called from a posted lambda, where super is
        // not reachable.
        super.onBackPressed()
    }

    /**
     * Back inside the dialog only dismisses it, returning true so the key is consumed and the
     * activity's own back handling does not also run.
     */
    private fun onRetainDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DataReportUtils.report("vip_mid2024_retainpopup_back")
            dialog.dismiss()
            return true
        }
        return false
    }

    private fun showRetainDialog() {
        val alertDialog = DialogUtils.builder(this)
            .setLayout(R.layout.pro_dialog_retain_midyear)
            .setTitle(R.string.pro_mid_year_retain_title)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setKeyListener { dialog, keyCode, event -> onRetainDialogKey(dialog, keyCode, event) }
            .setCallback(object : DialogHelper.DialogListener() {

                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onCreated(alertDialog, baseViewHolder)

                    baseViewHolder.setVisible(R.id.pro_continue_icon, true)
                    baseViewHolder.setText(R.id.pro_continue_text, getString(R.string.save_percent, 67))
                    baseViewHolder.setTextColor(R.id.pro_continue_text, Color.parseColor("#D84100"))
                    baseViewHolder.setImageTint(R.id.pro_continue_icon, Color.parseColor("#D84100"))
                    baseViewHolder.setBackgroundDrawable(R.id.pro_continue_container, SkinHelper.getDrawable(this@ProActivityMidYear, "shape_rect_solid:white_corners:30"))

                    buildSpannedString {
                        val desc = getString(R.string.pro_mid_year_retain_desc)
                        append(desc)
                        val descBold = getString(R.string.pro_mid_year_retain_desc_bold)
                        // The bold run is located by text search, so if a translation does not
                        // contain the bold phrase verbatim the description stays unstyled rather
                        // than failing.
                        val start = desc.indexOf(descBold)
                        if (start != -1) {
                            setSpan(StyleSpan(Typeface.BOLD), start, start + descBold.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        baseViewHolder.setText(R.id.dialog_desc, this)
                    }

                    baseViewHolder.setOnClickListener(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        DialogUtils.dismissSafely(this@ProActivityMidYear, alertDialog)
                        DataReportUtils.report("vip_mid2024_retainpopup_upgrade")
                        startPurchase(getYearProductId(), true, getPromoSkuTag())
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, position: Int) {
                    when (position) {
                        // Position 2 is the dialog's close control, which is handled like a close
                        // from the retain dialog.
                        2 -> {
                            onCloseClick(ProLayoutFrom.RETAINIALOG)
                        }
                    }
                }
            })
            .show()
            // Stored so onBackPressed can tell whether the dialog has been created and is still
            // visible.
            retainDialog = alertDialog
        DataReportUtils.report("vip_mid2024_retainpopup_show")
    }

    override fun purchaseMonthly(buyMode: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun purchaseOneTime(buyMode: Int) {
        startPurchase(getOtpProductId(), true)
    }

    override fun purchaseAnnual(buyMode: Int) {
        startPurchase(getYearProductId(), true, getPromoSkuTag())
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getProPageName(): String {
        return proPageName
    }

    /**
     * Users who are already pro are sent to the one-time product; others get the annual
     * subscription with the promo tag.
     */
    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        setPurchaseSource(if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        if (ProManager.isProUser()) {
            startPurchase(getOtpProductId(), false)
        } else {
            startPurchase(getYearProductId(), false, getPromoSkuTag())
        }
    }

    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        when {
            // A close from the page shows the retain dialog only the first time; later page closes
            // fall to the last branch and use the base close handling.
            proLayoutFrom == ProLayoutFrom.PAGE && retainPending -> {
                retainPending = false
                DataReportUtils.report("vip_mid2024_close")
                showRetainDialog()
            }
            proLayoutFrom == ProLayoutFrom.RETAINIALOG -> {
                DataReportUtils.report("vip_mid2024_retainpopup_close")
                // Posting to the item view defers the exit until the current click finishes
                // dispatching; if there is no holder, the page exits at once.
                viewHolder?.itemView?.post { finishBackPress() } ?: super.onBackPressed()
            }
            // Closes from the SKU dialog are ignored here, so closing it leaves the page open.
            proLayoutFrom != ProLayoutFrom.SKUDIALOG -> {
                super.onCloseClick(proLayoutFrom)
            }
        }
    }

    /**
     * Dark skin overrides only the header and dialog backgrounds with the page's green.
     */
    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getSkin().createDarkSkin().apply {
            chBg = "#267C60"
            chDialog = "#267C60"
        }
    }

    /**
     * The first back press with no dialog yet shows the retain dialog instead of leaving; once
     * retainPending is cleared or the dialog is showing, back falls through to the normal exit.
     */
    override fun onBackPressed() {
        if (retainDialog != null) {
            if (!retainDialog!!.isShowing && retainPending) {
                retainPending = false
                DataReportUtils.report("vip_mid2024_back")
                showRetainDialog()
            } else {
                super.onBackPressed()
            }
        } else {
            retainPending = false
            DataReportUtils.report("vip_mid2024_back")
            showRetainDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder?.let { holder ->
            val time = getEndMillis()
            // After the end time has passed, a fixed end-date string replaces the "today - date"
            // range, e.g. "Today - Jul 5".
            holder.setText(R.id.pro_date, if (time <= System.currentTimeMillis()) getString(R.string.pro_mid_year_end_date) else
                getString(R.string.general_today) + " - " + DateUtils.formatDate(time, "MMM d"))

            holder.setTextColor(R.id.pro_continue_text, Color.parseColor("#D84100"))
            holder.setVisible(R.id.pro_continue_icon, true)

            holder.setImageTint(R.id.pro_continue_icon, Color.parseColor("#D84100"))
            holder.setBackgroundSkin(R.id.pro_continue_container, "shape_rect_solid:white_corners:30")
        }
    }

    /**
     * The retain-specific success event fires only when the purchase started from the retain
     * dialog, as set by recordFrom.
     */
    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)

        if (purchaseFrom == "retain") {
            DataReportUtils.report("vip_mid2024_retainpopup_success")
        }
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        initPriceTexts()

        viewHolder?.let { holder ->
            holder.setTextRes(R.id.pro_sku_year_save, R.string.pro_best_value)

            holder.setPriceText(R.id.pro_sku_year_price, getSkuPriceInfo().priceYear)
            holder.setPriceText(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            holder.setPriceText(R.id.pro_sku_year_price_mo, getSkuPriceInfo().priceYearInMo)

            holder.setText(R.id.pro_details, getString(R.string.pro_details_easter_active, getSkuPriceInfo().priceYear, getSkuPriceInfo().priceYearFull))
        }
    }

    private fun initPriceTexts() {
        with(getSkuPriceInfo()) {
            // Appends the per-month suffix to the existing label, so this must run after the base
            // class fills priceLabel or the suffix is applied to a stale value.
            priceYearByMo = String.format("%s" + getString(R.string.general_mo), priceYearByMo)
            priceYearInMo = String.format("%s" + getString(R.string.general_mo), priceYearInMo)
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
            saveYearByMonth = getString(R.string.save_percent, 67)

            // The SKU is made visible in all three layouts so the dialogs can show the same offer
            // as the page.
            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }
    }

    fun getPromoSkuTag(): String {
        return "firstyear30offv2"
    }

    override fun getOtpProductId(): String {
        return "calendar_otp_v01"
    }

    override fun getYearBasePlanId(): String {
        return "subscription-annual-v2"
    }

    override fun getYearProductId(): String {
        return "calendar_subscription_annual.v2"
    }
}
