package com.ralrazo.aurora.view

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.PurchaseListener
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.dialog.EdgeBottomSheetDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import font.FontUtils
import intent.ActivityIntents
import intent.DensityUtils
import app.promotion.PromotionManager
import app.toast.ToastUtils
import java.lang.ref.WeakReference

/**
 * Bottom sheet offering the discounted first month; show keeps at most one live instance through a
 * weak reference.
 */
class RegularUserDiscountSecondDialog private constructor(private val activity: BaseActivity) :
    EdgeBottomSheetDialog(
        activity, R.style.BottomSheetDialogNoBg, activity.dialogEdgeMode()
        , R.id.ll_bottom
    ) {
    private var baseSkuId: String
    private var discountSkuId: String

    /**
     * v1 ids are the defaults; bindPrices switches to v2 only when a price is listed for it, and
     * they stay if it fails.
     */
    init {
        discountSkuId = "subscription-month-v1-off-1"
        baseSkuId = "subscription-month-v1"

        val contentView: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_regular_user_discount_second, null)
        bindViews(contentView)
        setContentView(contentView)
        // Touches outside do not dismiss the sheet; the close button does.
        setCanceledOnTouchOutside(false)
    }

    private fun bindPrices(root: View) {
        val subsSkuDetails = BillingManager.findSubsSkuDetails("calendar_subscription_month.v1")

        // The first id with a price wins, so v2 is preferred over v1.
        for (skuId in listOf("subscription-month-v2", "subscription-month-v1")) {

            if (subsSkuDetails?.getSubsAppSkuPrice(skuId) != null) {
                baseSkuId = skuId
                break
            }
        }

        for (skuId in listOf("subscription-month-v2-off-1", "subscription-month-v1-off-1")) {

            if (subsSkuDetails?.getSubsAppSkuPrice(skuId) != null) {
                discountSkuId = skuId
                break
            }
        }

        // Prices are null when no product details were found; the texts then fall back to "--".
        val subsAppSkuPrice = subsSkuDetails?.getSubsAppSkuPrice(baseSkuId)
        val discountAppSkuPrice = subsSkuDetails?.getSubsAppSkuPrice(discountSkuId)
        val monthPrice = subsAppSkuPrice?.price ?: "--"
        val discountPrice = discountAppSkuPrice?.price ?: "--"

        var save: Int? = null
        // The positive check avoids division by zero. Integer division truncates: base 9,990,000
        // micros and discount 4,990,000 micros give 100*5,000,000/9,990,000 = 50.
        if (subsAppSkuPrice != null && discountAppSkuPrice != null && subsAppSkuPrice.getPriceAmountMicros() > 0) {
            save = (100 * (subsAppSkuPrice.getPriceAmountMicros() - discountAppSkuPrice.getPriceAmountMicros())
                    / subsAppSkuPrice.getPriceAmountMicros()).toInt()
        }

        root.findViewById<TextView>(R.id.tv_save).text =
            if (save != null) activity.getString(R.string.save_percent, save) else "--"

        // The full monthly price is struck through beside the discounted price.
        val builder = SpannableStringBuilder()
        builder.append(monthPrice)
        builder.setSpan(StrikethroughSpan(), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        root.findViewById<TextView>(R.id.pro_sku_month_price_unit)
            .text = SpannedString(builder)
        root.findViewById<TextView>(R.id.pro_sku_month_price)
            .text = discountPrice

        root.findViewById<TextView>(R.id.pro_continue_text)
            .text = activity.getString(R.string.continue_start_pro, discountPrice)
    }

    fun purchase() {
        // Buys whichever discount id bindPrices chose, or the v1 default if that lookup failed.
        BillingManager.purchaseSubs(activity, "calendar_subscription_month.v1", discountSkuId, object : PurchaseListener {
            override fun onPurchasesLoaded(productIds: List<String>, productId: String?, skuId: String?) {
                // The success event and toast come only from onPurchasesLoaded.
                DataReportUtils.reportEvent("vip_success_loyal2_firstmonth")
                ToastUtils.showResourceToast(context, R.string.mine_congratulations_tip)
            }

            override fun onServiceDisconnected() {

            }

            override fun onBillingError() {

            }
        })
    }

    override fun onStart() {
        super.onStart()
    }


    private fun bindViews(contentView: View) {
        val gop: ImageView = contentView.findViewById(R.id.iv_close)
        val btnBuyPro: View = contentView.findViewById(R.id.pro_continue_container)
        val btnTerms: TextView = contentView.findViewById(R.id.pro_terms)
        val btnRestore: View = contentView.findViewById(R.id.pro_restore)
        val btnPolicy: TextView = contentView.findViewById(R.id.pro_policy)

        val btnDetails: TextView = contentView.findViewById(R.id.pro_details)!!
        btnDetails.text = activity.getString(R.string.retain_normal_month_cancel)
        btnDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        btnDetails.typeface = FontUtils.getFont(
            activity,
            R.font.roboto_regular
        )
        btnDetails.setTextColor(
            SkinHelper.getTextColorShade(
                activity, 48
            )
        )


        contentView.findViewById<RelativeLayout>(R.id.pro_continue_container).apply {
            background = SkinHelper.getDrawable(this@RegularUserDiscountSecondDialog.context,
                "shape_rect_orientation:l2r_gradient:#FEA332:#FF801C:#FD6B20_corners:27"
            )
        }

        gop.setOnClickListener { view ->
            onCloseClick(this, view)
        }
        btnBuyPro.setOnClickListener { view ->
            onContinueClick(this, view)
        }
        btnTerms.setOnClickListener { view ->
            onTermsClick(btnTerms, view)
        }
        btnRestore.setOnClickListener { view ->
            onRestoreClick(view)
        }
        btnPolicy.setOnClickListener { view ->
            onPolicyClick(btnPolicy, view)
        }

        // The details area is fixed at 36 dp tall.
        val scrollTextView = contentView.findViewById<View>(R.id.pro_details_scroll)
        val lp = scrollTextView.layoutParams
        lp.height = DensityUtils.dpToPx(36)
        scrollTextView.layoutParams = lp

        // A failure while binding prices is reported and the button gets a generic label; the
        // dialog still opens with whatever was bound before the failure.
        try {
            bindPrices(contentView)
        } catch (e: Exception) {
            DataReportUtils.reportException(e, "RegularUserDiscountSecondDialog getMonthPrice")
            contentView.findViewById<TextView>(R.id.pro_continue_text).setText(R.string.general_get_now)
        }

    }


    companion object {
        private var instanceRef: WeakReference<RegularUserDiscountSecondDialog>? = null

        private fun onRestoreClick(view: View) {
            BillingManager.setTestMode(true)
        }

        private fun onPolicyClick(textView: TextView, clickView: View) {
            val context = textView.context
            ActivityIntents.openUrl(context, "https://vendor-site.example/privacy-policy")
        }

        private fun onCloseClick(dialog: RegularUserDiscountSecondDialog, view: View) {
            dialog.dismiss()
        }

        private fun onContinueClick(dialog: RegularUserDiscountSecondDialog, clickView: View) {
            DataReportUtils.reportEvent("vip_continue_loyal2_firstmonth")
            dialog.purchase()
        }

        private fun onTermsClick(textView: TextView, clickView: View) {
            val context = textView.context
            ActivityIntents.openUrl(context, "https://www.vendor-site.example/about-us/terms-of-service/")
        }


        /**
         * Whether the currently active promotion is LOYAL2.
         *
         * @return true if the active promotion is LOYAL2, false otherwise
         */
        fun isLoyal2Promotion(): Boolean {
            val activePromotion = PromotionManager.activePromotion
            // No active promotion gives false.
            return PromotionName.LOYAL2 == activePromotion?.getPromotionName()
        }

        /**
         * Shows the dialog, reusing the current instance when it is already showing.
         *
         * @param activity The activity to show the dialog on
         * @return The dialog instance
         */
        fun show(activity: BaseActivity): RegularUserDiscountSecondDialog {
            // Runs on every call, even when the existing dialog is already showing.
            PromotionManager.resetPromotion(PromotionName.LOYAL2)
            var dialog = instanceRef?.get()
            DataReportUtils.reportEvent("vip_show_loyal2_firstmonth")
            // A showing instance is re-shown instead of stacking a second sheet. The weak
            // reference lets a dismissed dialog be collected, after which a new one is built for
            // the given activity.
            if (dialog != null && dialog.isShowing) {
                dialog.show()
            } else {
                dialog = RegularUserDiscountSecondDialog(activity).also {
                    // The sheet view may not exist yet; if it is null the behaviour keeps its
                    // default state.
                    val sheetView: View? = it.findViewById(R.id.design_bottom_sheet)
                    if (sheetView != null) {
                        val behavior = BottomSheetBehavior.from(sheetView)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
                instanceRef = WeakReference(dialog)

                dialog.show()
            }
            return dialog
        }
    }
}
