package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActiveActivity
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.manager.SaleCountdown
import com.ralrazo.aurora.manager.VipManager
import com.ralrazo.aurora.pool.TimeUtils as CalendarUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom

import app.recycler.ViewHelperHolder as BaseViewHolder
import app.dialog.DialogHelper

/**
 * Both values can be overridden so the same flow can serve another layout or page name. The
 * defaults are the season page.
 */
class ProActivitySeason(
    @LayoutRes private val layoutId: Int = R.layout.activity_pro_season,
    private val proPageName: String = "season"
) : BaseProActiveActivity() {

    @LayoutRes
    override fun getLayoutId(): Int = layoutId

    override fun getProPageName(): String = proPageName

    override fun getYearProductId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getYearBasePlanId(): String {
        return "subscription-annual-v2"
    }

    override fun getOtpProductId(): String {
        return "calendar_otp_v01"
    }

    /**
     * 使用优惠 ID 购买
     */
    fun getPromoId(): String {
        return "firstyear30offv2"
    }

    override fun onMonthSkuClick(index: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun onOtpSkuClick(index: Int) {
        startPurchase(getOtpProductId(), true)
    }

    override fun onYearSkuClick(index: Int) {
        startPurchase(getYearProductId(), true, getPromoId())
    }

    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        // Purchases from the page itself are tagged "direct". Those from any dialog are tagged
        // "retain".
        setPurchaseSource(if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        // A VIP user is offered only the one-time product, since the annual subscription path
        // applies to non-VIP users.
        if (VipManager.isVip()) {
            startPurchase(getOtpProductId(), false)
        } else {
            startPurchase(getYearProductId(), false, getPromoId())
        }
    }

    private var retainDialog: AppCompatDialog? = null
    private var retainPending: Boolean = true

    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        // The retain dialog is offered only once per activity: the flag is cleared before showing,
        // so a second page back goes to the else branches.
        if (proLayoutFrom == ProLayoutFrom.PAGE && retainPending) {
            retainPending = false
            showRetainDialog()
        } else if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            // Posted so the retain dialog finishes dismissing before the activity closes. With no
            // view holder, the activity closes at once instead.
            viewHolder?.itemView?.post { finishAfterRetain() } ?: super.onBackPressed()
        } else if (proLayoutFrom != ProLayoutFrom.SKUDIALOG) {
            // RETAINIALOG 的返回已在上面 post 处理，SKUDIALOG 不 finish
            super.onCloseClick(proLayoutFrom)
        }
    }

    private fun finishAfterRetain() {
        super.onBackPressed()
    }

    /**
     * The first back press shows the retain dialog instead of leaving. Once it has been shown
     * (flag cleared), or while it is still showing, back leaves the activity.
     */
    override fun onBackPressed() {
        val dialog = retainDialog
        if (dialog != null && (dialog.isShowing || !retainPending)) {
            super.onBackPressed()
            return
        }
        // Cleared before showing so a repeated back press cannot stack a second dialog.
        retainPending = false
        showRetainDialog()
    }

    /**
     * Each call builds a new dialog and replaces the stored reference and the shared animator.
     */
    fun showRetainDialog() {
        retainDialog = DialogUtils.builder(this)
            .setLayout(R.layout.pro_dialog_retain_season)
            .setTitle(R.string.pro_mid_year_retain_title)
            .setCanceledOnTouchOutside(false).setCancelable(true)
            .setKeyListener { dialogInterface, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back inside the dialog only dismisses it and is consumed, so it does not
                    // also reach the activity's onBackPressed.
                    dialogInterface.dismiss()
                    true
                } else false
            }
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, holder: BaseViewHolder) {
                    super.onCreated(dialog, holder)
                    holder.setVisible(R.id.pro_continue_icon, true)
                    // 67 matches yearSave in setupProDetails, so the dialog and page show the same
                    // percentage.
                    holder.setText(R.id.pro_continue_text, getString(R.string.save_percent, 67))
                    holder.setTextColor(R.id.pro_continue_text, Color.parseColor("#FFFFFF"))
                    holder.setImageTint(R.id.pro_continue_icon, Color.parseColor("#FFFFFF"))
                    holder.setBackground(R.id.pro_continue_container, SkinHelper.getDrawable(this@ProActivitySeason, "shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:30"))
                    val desc = this@ProActivitySeason.getString(R.string.pro_mid_year_retain_desc)
                    val boldPart = this@ProActivitySeason.getString(R.string.pro_mid_year_retain_desc_bold)
                    val spannable = SpannableStringBuilder(desc)
                    // Styling runs from the first match to the end of desc, not just over
                    // boldPart. If boldPart is absent, the text stays plain.
                    val start = desc.indexOf(boldPart)
                    if (start != -1) {
                        spannable.setSpan(StyleSpan(Typeface.BOLD), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF5F5F")), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    holder.setText(R.id.dialog_desc, spannable)
                    holder.setOnClickListener(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        DialogHelper.dismissSafely(this@ProActivitySeason, dialog)
                        startPurchase(getYearProductId(), true, getPromoId())
                    }
                    val btn = holder.findView(R.id.pro_continue_layout) as LinearLayout
                    // Pulses the button between 105% and 95% size. One half-cycle lasts 600 ms and
                    // then reverses, repeating until the dialog is dismissed.
                    val scaleX = ObjectAnimator.ofFloat(btn, "scaleX", 1.05f, 0.95f).apply {
                        duration = 600
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                    }
                    val scaleY = ObjectAnimator.ofFloat(btn, "scaleY", 1.05f, 0.95f).apply {
                        duration = 600
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                    }
                    animatorSet = AnimatorSet().apply { playTogether(scaleX, scaleY) }
                    animatorSet?.start()
                }

                override fun onDismiss(dialog: AppCompatDialog, holder: BaseViewHolder) {
                    // Cancelled here because the infinite animation would otherwise keep running
                    // on the detached button.
                    animatorSet?.cancel()
                    super.onDismiss(dialog, holder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, holder: BaseViewHolder, viewType: Int) {
                    // Result type 2 is handled as a back from the retain dialog, which closes the
                    // activity.
                    if (viewType == 2) {
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }
            }).show()
    }

    private var animatorSet: AnimatorSet? = null
    private val saleCountdown = SaleCountdown(object : SaleCountdown.Listener {
        override fun onStart() {}

        override fun onUpdate(h5EndTime: String?, hasH5: Boolean, h5Text: String, h5Days: Long, h5Hours: Long, h5Minutes: Long) {
            if (hasH5) {
                try {
                    // Errors while updating the countdown text are swallowed so a tick never
                    // crashes the page.
                    viewHolder?.setTextColor(R.id.pro_date, Color.parseColor("#FF5F5F"))
                    viewHolder?.setText(R.id.pro_date, h5Text)
                } catch (e: Exception) {}
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder?.apply {
            val calendar = getEndMillis()
            // On the last sale day the layout's own text stays. Otherwise it reads like "Today -
            // Mar 5" up to the sale end.
            if (!CalendarUtils.isToday(calendar)) {
                setText(R.id.pro_date, getString(R.string.general_today) + " - " +
                        CalendarUtils.formatDate(calendar, "MMM d"))
            }
            setTextColor(R.id.pro_continue_text, Color.parseColor("#FFFFFF"))
            setVisible(R.id.pro_continue_icon, true)
            setImageTint(R.id.pro_continue_icon, Color.parseColor("#FFFFFF"))
            setBackgroundSkin(R.id.pro_continue_container, "shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:30")
        }
    }

    override fun onResume() {
        super.onResume()
        // The countdown runs only between onResume and onStop, so no ticks update a hidden page.
        saleCountdown.start()
    }

    override fun onStop() {
        super.onStop()
        saleCountdown.stop()
    }

    override fun onProductsLoaded(productIds: List<String>, productId: String?, offerTag: String?) {
        super.onProductsLoaded(productIds, productId, offerTag)
    }

    fun updatePriceTexts() {
        viewHolder?.apply {
            setText(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            setText(R.id.pro_sku_year_price_mo, getSkuPriceInfo().priceYearInMo)
            setText(R.id.pro_details,
                getString(R.string.pro_details_easter_active,
                    getSkuPriceInfo().priceYear30ffFirstV2, getSkuPriceInfo().priceYearFull))
        }
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        val priceInfo = getSkuPriceInfo()
        // The first-year price of the promo offer.
        getSkuByType("year")?.findSubsAppSkuPriceByTagInPlan(getYearBasePlanId(), getPromoId())?.let {
            priceInfo.priceYear30ffFirstV2 = it.price
        }
        // This tip is overwritten below by the save-percent text. What is kept from this block is
        // the first-year and full-price setup.
        priceInfo.saveYearByMonth = getString(R.string.pro_best_value) // setYearTip
        priceInfo.priceYear = priceInfo.priceYear30ffFirstV2     // setYearPriceFirst

        // Must stay equal to the value shown in the retain dialog's button.
        val yearSave = 67
        priceInfo.continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, yearSave)
        priceInfo.saveYearByMonth = getString(R.string.save_percent, yearSave)

        // The save tip is shown on all three layouts.
        priceInfo.continueIconShow[ProLayoutFrom.PAGE] = true
        priceInfo.continueIconShow[ProLayoutFrom.SKUDIALOG] = true
        priceInfo.continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        updatePriceTexts()
    }
}
