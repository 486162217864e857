package com.ralrazo.aurora.activity.pro.active.sale

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import app.calendar.date.CalendarDates
import app.dialog.DialogHelper
import app.promotion.PromotionManager
import app.recycler.ViewHelperHolder
import caldav.SkinManager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.InputHelper
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.ProPageParams
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NotificationUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.PriceTextView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setSingleLineState
import intent.DensityUtils
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qb.ProLayoutConfig

class ProActivityBlackFriday(
    private val layoutId: Int = R.layout.activity_pro_blackfriday,
    private val proPageName: String = PromotionName.BlackFriday.eventName,
    private val promotionName: PromotionName = PromotionName.BlackFriday
) : BaseProActiveSaleActivity() {

    override fun onPriceRefresh(
        promotionName: PromotionName?,
        isProUser: Boolean,
        endTime: Long
    ) {
        // The page clock and the retain dialog clock both count down to the same promotion end
        // time, so they always show the same remaining time.
        countDownHelper.setTimeFromMillis(endTime)
        retainCountDownHelper.setTimeFromMillis(endTime)
    }

    /**
     * Holds the code from PromotionManager.activePromotionCode, read in onCreate. A value of
     * 2 selects the season retain dialog, a value of 1 or 2 adds a suffix to the event name, and
     * null or any other value uses the default path.
     */
    private var retainType: Int? = null

    private var retainDialog: AppCompatDialog? = null

    private var retainAnimatorSet: AnimatorSet? = null

    private val countDownHelper = FlipClockController()

    private val retainCountDownHelper = FlipClockController()

    override fun createSkinEntry(): SkinEntry {
        return SkinManager.getInstance().newSkinEntry().apply {
            this.chPrimary = "#E0BB69"
            this.proPageParams = ProPageParams(
                "shape_rect_solid:#FFE2B9",
                "white-80",
                "shape_rect_orientation:t2b_gradient:#9B6321:#F8E178:#FFEB92:#CCA558:#9B6120_corners:30;shape_rect_stroke:4:#33000000_corners:30",
                "black",
                "primary",
                "text-60",
                "primary",
                "shape_rect_solid:#FF734D_corners:3",
                "#66FB8E71",
                "white",
                "shape_rect_solid:#DD5F56_corners:2.5",
                "#66EE724C",
                "white",
                R.drawable.pro_bf_pic_dialog_offer_bg,
                "text-60",
                "text-60",
                "layer/shape_rect_solid:#CC353437_corners:14;shape_rect_stroke:white-20:2_corners:12",
                "text-60",
                "text-87",
                "text-30",
                "layer/shape_rect_solid:#FCF3D8_corners:14;shape_rect_stroke:#FF714B:2_corners:12",
                "black-60",
                "black-87",
                "black-30",
                null,
                null,
                null,
                null,
                "shape_rect_solid:#FF5A595B_corners:0:0:12:12",
                "white",
                "shape_rect_solid:#FF714B_corners:0:0:12:12",
                "white",
                "text-87",
                "white-25",
                "white-43",
                "text-50",
                "primary",
                "text-30",
                "white-25",
                "text-30"
            )
        }
    }

    override fun getOtpPageName(): String {
        return "calendar_otp_v01"
    }

    override fun getPromotionName(): PromotionName? {
        return promotionName
    }

    override fun getProPageName(): String {
        return proPageName
    }

    /**
     * Builds the event name from the promotion code. For example, code 1 gives eventName + "1".
     * Any code other than 1 or 2 returns null.
     */
    override fun getProEventName(): String? {
        return if (retainType == 1) {
            promotionName.eventName + "1"
        } else if (retainType == 2) {
            promotionName.eventName + "2"
        } else {
            null
        }
    }

    override fun getAnnualV3Tag(): String {
        return "subscription-annual-v3"
    }

    override fun getYear30OffTag(): String {
        return "year30offv1"
    }

    override fun getAnnualSkuId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getLayoutId(): Int {
        return this.layoutId
    }

    override fun onMonthSkuClick(position: Int) {
        startPurchase(getMonthSkuId(), true, getMonthOfferTag())
    }

    override fun onOtpSkuClick(position: Int) {
        startPurchase(getOtpPageName(), true)
    }

    override fun onYearSkuClick(position: Int) {
        startPurchase(getAnnualSkuId(), true, getYear30OffTag())
    }

    override fun initProPriceViews() {
        super.initProPriceViews()

        viewHolder?.let {
            PriceViewUtils.bindThruPriceText(it, R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearByMo) {
                createDisplayInfo(getSkuProduct("year"), "priceYearByMo")
            }
            PriceViewUtils.bindPriceText(
                it,
                R.id.pro_details,
                getString(
                    R.string.pro_details_easter_active_discount,
                    getSkuPriceInfo().priceYear,
                    discountPercent
                )
            ) {
                createDisplayInfo(getSkuProduct("year"), "priceYearV3")
            }
            it.setTextColorSkin(R.id.pro_details, "text-60")
        }
    }

    /**
     * Set in initSaleViews before it is used in the pro_details text. If initProPriceViews runs
     * first, the text is built with an empty percent.
     */
    private var discountPercent = ""

    override fun initSaleViews() {
        super.initSaleViews()

        getSkuPriceInfo().apply {
            saveYearByMonth = getString(R.string.phrase_on_sale)
            oneTimePopular = getString(R.string.general_popular)
            discountPercent = priceYearV3
            priceYear = priceYearV3
            // The year price keys are swapped to their V3 versions before setYearPriceText reads
            // them. Reversing these two steps would show the old key's price.
            validatePair("priceYear", "priceYearV3")
            priceYearInWeek = priceYearV3InWeek
            validatePair("priceYearInWeek", "priceYearV3InWeek")
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }

        viewHolder?.let {
            val funIntroText = getString(
                R.string.blackfriday_fun_intro_1,
                getSkuPriceInfo().priceYear30ffFirstV2,
                getSkuPriceInfo().priceYearByMo
            )
            PriceViewUtils.bindPriceText(it, R.id.tv_black_friday_fun1, funIntroText) {
                createDisplayInfo(getSkuProduct("year"), "priceYear30ffFirstV2", "priceYearByMo")
            }

            PriceViewUtils.bindThruPriceText(it, R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearByMo) {
                createDisplayInfo(getSkuProduct("year"), "priceYearByMo")
            }
            PriceViewUtils.bindPriceText(
                it,
                R.id.pro_details,
                getString(R.string.pro_details_easter_active, getSkuPriceInfo().priceYear30ffFirstV2, discountPercent)
            ) {
                createDisplayInfo(getSkuProduct("year"), "priceYear30ffFirstV2", "priceYearV3")
            }
        }
    }

    /**
     * Makes sure the retain dialog is offered at most once per activity instance, whether the user
     * leaves by the close button or by back.
     */
    private var firstShow = true

    override fun onContinueClick(layoutFrom: ProLayoutFrom) {
        setPurchaseSource(if (layoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        startPurchase(
            getAnnualSkuId(),
            false,
            getYear30OffTag()
        )
    }

    /**
     * A close from the sku dialog is ignored here. A page close only shows the retain dialog the
     * first time. After that it goes to the base handler.
     */
    override fun onCloseClick(layoutFrom: ProLayoutFrom) {
        if (layoutFrom == ProLayoutFrom.PAGE && firstShow) {
            firstShow = false
            // 需要展示挽留弹窗
            showRetainDialog()
        } else if (layoutFrom == ProLayoutFrom.RETAINIALOG) {
            // Posting to the item view lets the current click finish before the activity goes
            // back. When there is no view holder, nothing is posted.
            viewHolder?.itemView?.post {
                super@ProActivityBlackFriday.onBackPressed()
            } ?: {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                    super@ProActivityBlackFriday.onBackPressed()
                } else {
                    super@ProActivityBlackFriday.onBackPressed()
                }
            }

            return
        } else if (layoutFrom != ProLayoutFrom.SKUDIALOG) {
            super.onCloseClick(layoutFrom)
        }
    }

    override fun onBackPressed() {

        // The retain dialog is only offered when it is not already on screen. A back press while
        // it is showing falls through and closes the page.
        if (retainDialog == null || retainDialog?.isShowing == false) {
            if (firstShow) {
                firstShow = false
                // 需要展示挽留弹窗
                showRetainDialog()
                // 挽留弹窗拦截，不关闭activity
                return
            }
        }
        // When this is the only activity in the task, MainActivity is opened first so that going
        // back does not drop the user to the launcher.
        if (isTaskRoot) {
            // 说明只有当前activity存在，回到了launcher
            openActivity(MainActivity::class.java)

            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The promotion code must be read before any dialog or event name depends on it.
        retainType = PromotionManager.activePromotionCode

        getProRootLayout()?.setupProData(ProLayoutConfig.getFeatures(true), ProLayoutConfig.getComments())
        viewHolder?.let {
            it.setVisibleAt(R.id.pro_count_down_time, true)
            initProViews()
            it.setVisibleAt(R.id.pro_continue_icon, true)
        }
    }

    /**
     * Insertion order is kept, so the keys go in ascending order. The count-down animation steps
     * through them in that order.
     */
    private val priceTextMap: MutableMap<Int, String> = LinkedHashMap()

    /**
     * Fills priceTextMap with formatted prices that step evenly from twelve monthly payments down
     * to the first-year offer price. The retain dialog uses them to count the price down. Any
     * missing sku, missing price, or exception leaves the map empty. In that case the animation
     * shows the discount price directly.
     */
    fun handlePrice() {
        try {
            val skuDetails = BillingManager.findSubsSkuDetails(getAnnualSkuId())
            if (skuDetails != null) {
                val firstPrice = skuDetails.findSubsAppSkuPriceByTagInPlan(
                    "subscription-annual-v2",
                    "firstyear40offv2"
                )
                if (firstPrice != null) {
                    val offerMicros = firstPrice.priceAmountMicros
                    val monthDetails =
                        BillingManager.findSubsSkuDetails("calendar_subscription_month.v1")
                    if (monthDetails != null) {
                        val monthPrice = monthDetails.getSubsAppSkuPrice(getMonthBasePlanId())
                        if (monthPrice != null) {
                            lifecycleScope.launch {
                                withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                                    // For example, a monthly price of 9,990,000 micros gives
                                    // 119,880,000 for a year. If the target is 39,990,000, the
                                    // difference is 79,890,000 and the step is 798,900.
                                    val monthDiff = monthPrice.priceAmountMicros * 12L - offerMicros

                                    val step = monthDiff / 100
                                    // The range is inclusive, so 101 entries with keys 0 to 100
                                    // are written. Key 0 is the full yearly price.
                                    for (i in 0..100) {
                                        priceTextMap[i] = InputHelper.formatPrice(
                                            application,
                                            monthPrice.priceCurrencyCode,
                                            (monthPrice.priceAmountMicros * 12L - step * i) * 1.0 / 1_000_000
                                        )
                                    }
                                    // Integer division drops the remainder. For example, a
                                    // difference of 79,890,050 gives a step of 798,900, and the
                                    // last entry is 50 micros above the target.
                                    val lastPrice =
                                        monthPrice.priceAmountMicros * 12L - step * 100L

                                    // the integer step may not land exactly on the final price
                                    if (lastPrice != offerMicros) {
                                        // Key 101 is added only when the steps miss the target. It
                                        // keeps the animation ending on the exact offer price.
                                        priceTextMap[101] = InputHelper.formatPrice(
                                            application,
                                            monthPrice.priceCurrencyCode,
                                            offerMicros * 1.0 / 1_000_000
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun initProViews() {
        viewHolder?.let {
            it.setTextResLeaveVisibilityAt(R.id.pro_normal_title, R.string.mine_upgrade_pro)
            countDownHelper.bindViewHolder(it)

            handlePrice()
        }
    }

    private fun showRetainDialog() {
        // Season mode shows the count down and the animated price. The other mode shows the
        // description text and the 30 percent off tag.
        val isSeason2025 = retainType == 2
        val now = System.currentTimeMillis()

        // The date the dialog was shown is stored under the page name, so other code can tell the
        // retain dialog already appeared that day.
        SharedPrefUtils.putDateCode(
            getProPageName(),
            CalendarDates.getDateCode(
                now
            )
        )

        retainDialog = DialogUtils.builder(this@ProActivityBlackFriday)
            .setLayoutId(R.layout.pro_dialog_retain_bf)
            .setTitleId(if (isSeason2025) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title)
            .setMessage(
                NotificationUtils.setSpanColor(
                    this@ProActivityBlackFriday,
                    R.string.pro_retain_desc,
                    Color.parseColor(getSkinEntry().chPrimary!!)
                )
            )
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setKeyListener { dialog, keyCode, event ->
                onRetainKeyDown(dialog, keyCode, event)
            }
            .setDialogListener(object : DialogHelper.DialogListener() {

                override fun onCreated(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder
                ) {
                    super.onCreated(dialog, holder)

                    retainCountDownHelper.bindViewHolder(holder)

                    holder.setImageResourceAt(
                        R.id.iv_offer_bg,
                        getSkinEntry().proPageParams.proDialogOffImage
                    )
                    holder.setVisibleAt(R.id.pro_continue_icon, true)
                    holder.setTextResAt(
                        R.id.pro_continue_text,
                        if (isSeason2025) R.string.general_get_now else R.string.pro_easter_title
                    )

                    val offerTag: String
                    if (isSeason2025) {
                        holder.setVisibleAt(R.id.group_count_down, true)
                        holder.setVisibleAt(R.id.dialog_desc, false)

                        offerTag = "firstyear40offv2"
                        PriceViewUtils.bindPriceText(
                            holder,
                            R.id.tv_conversion_week_price,
                            getString(R.string.phrase_conversion_week_price, getSkuPriceInfo().priceYear40ffV2FirstInWeek)
                        ) {
                            createDisplayInfo(
                                SkuDisplayMapper.Product(
                                    getAnnualSkuId(),
                                    "subscription-annual-v2",
                                    offerTag
                                ), "priceYear40ffV2FirstInWeek"
                            )
                        }

                        setSingleLineState(holder, R.id.tv_full_price, true)

                        PriceViewUtils.bindPriceText(holder, R.id.tv_full_price, getSkuPriceInfo().priceYearByMo) {
                            createDisplayInfo(
                                SkuDisplayMapper.Product(
                                    getAnnualSkuId(),
                                    "subscription-annual-v2",
                                    offerTag
                                ), "priceYearByMo"
                            )
                        }

                        val tvYearPrice = holder.findView(R.id.tv_year_price) as PriceTextView
                        val ivOffer = holder.findView(R.id.iv_offer_bg) as ImageView

                        // Runs after layout, because animateOffer needs the measured positions and
                        // sizes of both views.
                        ivOffer.post {
                            animateOffer(tvYearPrice, ivOffer, offerTag, holder)
                        }
                    } else {
                        holder.setVisibleAt(R.id.group_count_down, false)
                        holder.setVisibleAt(R.id.dialog_desc, true)
                        offerTag = getYear30OffTag()
                    }

                    // The dialog is dismissed before the purchase starts. The season plan is
                    // bought with the 40 percent offer, and the other mode with the annual V3 plan
                    // and the 30 percent tag.
                    holder.setClickListenerAt(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        DialogHelper.dismissSafely(
                            this@ProActivityBlackFriday,
                            dialog
                        )

                        BillingManager.purchaseSubs(
                            this@ProActivityBlackFriday,
                            getAnnualSkuId(),
                            if (isSeason2025) "subscription-annual-v2" else getAnnualV3Tag(),
                            this@ProActivityBlackFriday,
                            offerTag
                        )
                        reportContinueClick(getAnnualSkuId(), false)
                    }
                }

                private fun animateOffer(
                    tvYearPrice: PriceTextView,
                    ivOffer: ImageView,
                    offerTag: String,
                    holder: ViewHelperHolder
                ) {
                    tvYearPrice.setPriceText(getSkuPriceInfo().priceYearByMo) {
                        pickPriceOffer(
                            getSkuPriceInfo().priceYearByMo,
                            "subscription-annual-v2", offerTag
                        )
                    }
                    // The price starts enlarged and centered on the offer image. animatorSet2
                    // later moves it back to its laid-out position at normal scale.
                    tvYearPrice.scaleX = 1.4f
                    tvYearPrice.scaleY = 1.4f

                    // This is the offset between the centers of the two views. Applying it as a
                    // translation makes the price sit over the image center.
                    val ivTargetX = (ivOffer.x + ivOffer.width / 2) -
                            (tvYearPrice.x + tvYearPrice.width / 2)
                    val ivTargetY = (ivOffer.y + ivOffer.height / 2) -
                            (tvYearPrice.y + tvYearPrice.height / 2)
                    tvYearPrice.translationX = ivTargetX
                    tvYearPrice.translationY = ivTargetY

                    // The value is negative, so both views fall into place from 200dp above.
                    val fallHeight = DensityUtils.dpToPx(-200f)

                    // The first phase makes the image and the price fall and fade in together. The
                    // price lands on the image center, not at its own place.
                    val animatorSet1 = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(ivOffer, "translationY", fallHeight, 0f),
                            ObjectAnimator.ofFloat(tvYearPrice, "translationY", fallHeight, ivTargetY),
                            ObjectAnimator.ofFloat(ivOffer, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(tvYearPrice, "alpha", 0f, 1f)
                        )

                        interpolator = DecelerateInterpolator()
                        duration = 500
                    }

                    val animatorSet2 = AnimatorSet().apply {
                        playTogether(
                            // 移动到目标坐标
                            ObjectAnimator.ofFloat(tvYearPrice, "translationX", ivTargetX, 0f),
                            ObjectAnimator.ofFloat(tvYearPrice, "translationY", ivTargetY, 0f),
                            // 缩小 1.4 -> 1.0
                            ObjectAnimator.ofFloat(tvYearPrice, "scaleX", 1.4f, 1.0f),
                            ObjectAnimator.ofFloat(tvYearPrice, "scaleY", 1.4f, 1.0f)
                        )

                        interpolator = DecelerateInterpolator()
                        duration = 320
                    }

                    // The unit and full price fade in last, after the price has settled.
                    val animatorSet3 = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(
                                holder.findView(R.id.tv_year_price_unit),
                                "alpha",
                                0f,
                                1f
                            ),
                            ObjectAnimator.ofFloat(holder.findView(R.id.tv_full_price), "alpha", 0f, 1f)
                        )

                        interpolator = DecelerateInterpolator()
                        duration = 320
                    }

                    val animatorSet4 = AnimatorSet().apply {
                        // The animator runs over the map keys and shows the matching price text at
                        // each frame, ending on the offer price. With no keys it sets the discount
                        // price at once and skips the count down.
                        val valueAnimator = if (priceTextMap.isNotEmpty()) {
                            ValueAnimator.ofInt(*priceTextMap.keys.toIntArray()).apply {
                                this.duration = 1000
                                this.interpolator = AccelerateDecelerateInterpolator()
                                this.addUpdateListener { animation ->
                                    tvYearPrice.setPriceText(priceTextMap[animation.animatedValue]) {
                                        pickPriceOffer(
                                            priceTextMap[animation.animatedValue],
                                            "subscription-annual-v2", offerTag
                                        )
                                    }
                                }
                            }
                        } else {
                            tvYearPrice.setPriceText(getSkuPriceInfo().priceYear40ffFirst) {
                                pickPriceOffer(
                                    getSkuPriceInfo().priceYear40ffFirst,
                                    "subscription-annual-v2", offerTag
                                )
                            }
                            null
                        }

                        // The order is fall, count down, then move back and fade. This way the
                        // price only moves after it has reached its final value.
                        if (valueAnimator == null) {
                            playSequentially(
                                animatorSet1,
                                animatorSet2,
                                animatorSet3
                            )
                        } else {
                            playSequentially(
                                animatorSet1,
                                valueAnimator,
                                animatorSet2,
                                animatorSet3
                            )
                        }
                    }


                    animatorSet4.start()
                }

                override fun onShow(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder
                ) {
                    // Any earlier retain animation is stopped so two sets do not drive the same
                    // views.
                    retainAnimatorSet?.cancel()
                    super.onShow(dialog, holder)
                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    holder: ViewHelperHolder,
                    which: Int
                ) {
                    // Only button 2 closes the page through the retain path. Other buttons do
                    // nothing here.
                    if (which == 2) {
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }
            })
            .show()

    }

    /**
     * Back dismisses the dialog and consumes the key, so the activity does not also go back on the
     * same press. Other keys are passed on.
     */
    private fun onRetainKeyDown(
        dialogIf: DialogInterface,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogIf.dismiss()
            return true
        }
        return false
    }


}
