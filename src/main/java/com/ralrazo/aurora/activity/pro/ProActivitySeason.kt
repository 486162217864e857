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
import androidx.appcompat.app.AlertDialog

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.manager.SaleCountdown
import com.ralrazo.aurora.manager.VipManager
import com.ralrazo.aurora.pool.CalendarUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom

import app.recycler.ViewHelperHolder as BaseViewHolder
import app.dialog.DialogHelper.DialogBuilder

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

    override fun getAnnualProductId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getAnnualSubscriptionId(): String {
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
        purchase("calendar_subscription_month.v1", true)
    }

    override fun onLifetimeSkuClick(index: Int) {
        purchase(getOtpProductId(), true)
    }

    override fun onYearSkuClick(index: Int) {
        purchaseWithOffer(getAnnualProductId(), true, getPromoId())
    }

    override fun onProLayoutClick(proLayoutFrom: ProLayoutFrom) {
        // Purchases from the page itself are tagged "direct". Those from any dialog are tagged
        // "retain".
        setPurchaseSource(if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        // A VIP user is offered only the one-time product, since the annual subscription path
        // applies to non-VIP users.
        if (VipManager.isVip()) {
            purchase(getOtpProductId(), false)
        } else {
            purchaseWithOffer(getAnnualProductId(), false, getPromoId())
        }
    }

    private var retainDialog: AlertDialog? = null
    private var retainPending: Boolean = true

    override fun onProLayoutBack(proLayoutFrom: ProLayoutFrom) {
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
            super.onProLayoutBack(proLayoutFrom)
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
            .setOnKeyListener { dialogInterface, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back inside the dialog only dismisses it and is consumed, so it does not
                    // also reach the activity's onBackPressed.
                    dialogInterface.dismiss()
                    true
                } else false
            }
            .setListener(object : DialogBuilder.DialogListener() {
                override fun onDialogCreated(dialog: AlertDialog, holder: BaseViewHolder) {
                    super.onDialogCreated(dialog, holder)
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
                        DialogBuilder.dismiss(this@ProActivitySeason, dialog)
                        purchaseWithOffer(getAnnualProductId(), true, getPromoId())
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

                override fun onDialogDismissed(dialog: AlertDialog, holder: BaseViewHolder) {
                    // Cancelled here because the infinite animation would otherwise keep running
                    // on the detached button.
                    animatorSet?.cancel()
                    super.onDialogDismissed(dialog, holder)
                }

                override fun onDialogResult(dialog: AlertDialog, holder: BaseViewHolder, viewType: Int) {
                    // Result type 2 is handled as a back from the retain dialog, which closes the
                    // activity.
                    if (viewType == 2) {
                        onProLayoutBack(ProLayoutFrom.RETAINIALOG)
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
            val calendar = getSaleEndTime()
            // On the last sale day the layout's own text stays. Otherwise it reads like "Today -
            // Mar 5" up to the sale end.
            if (!CalendarUtils.isToday(calendar)) {
                setText(R.id.pro_date, getString(R.string.general_today) + " - " +
                        CalendarUtils.formatDate(calendar, "MMM d"))
            }
            setTextColor(R.id.pro_continue_text, Color.parseColor("#FFFFFF"))
            setVisible(R.id.pro_continue_icon, true)
            setImageTintSkin(R.id.pro_continue_icon, "#FFFFFF")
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

    override fun onProductsLoaded(productIds: List<String>) {
        super.onProductsLoaded(productIds)
    }

    override fun updatePriceTexts() {
        super.updatePriceTexts()
        viewHolder?.apply {
            setTextValue(R.id.pro_sku_year_price_full_thru, getProPriceInfo().getYearPriceFullThru())
            setTextValue(R.id.pro_sku_year_price_mo, getProPriceInfo().getYearPriceMonthly())
            setText(R.id.pro_details,
                getString(R.string.pro_details_easter_active,
                    getProPriceInfo().getOfferYearPrice(), getProPriceInfo().getFullYearPrice()))
        }
    }

    override fun setupProDetails() {
        super.setupProDetails()
        val pro = getProPriceInfo()
        // This tip is overwritten below by the save-percent text. What is kept from this block is
        // the first-year and full-price setup.
        pro.setYearTip(getString(R.string.pro_best_value)) // setYearTip
        pro.setYearPriceFirst(pro.getOfferYearPrice())     // setYearPriceFirst
        pro.setYearPriceFullThru(pro.getOriginYearPrice()) // setYearPriceFullThru

        // Must stay equal to the value shown in the retain dialog's button.
        val yearSave = 67
        pro.getSaveTips()[ProLayoutFrom.PAGE] = getString(R.string.save_percent, yearSave)
        pro.setYearTip(getString(R.string.save_percent, yearSave))

        // The save tip is shown on all three layouts.
        pro.getSaveTipVisible()[ProLayoutFrom.PAGE] = true
        pro.getSaveTipVisible()[ProLayoutFrom.SKUDIALOG] = true
        pro.getSaveTipVisible()[ProLayoutFrom.RETAINIALOG] = true
    }
}
