package com.ralrazo.aurora.activity.pro.active

import app.adapter.AppsAdapter
import app.adapter.PrivilegeAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.FileStorageUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.FlipCountdownView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import qb.ProLayoutConfig
import app.dialog.DialogHelper
import kotlin.jvm.internal.Ref
import app.calendar.model.OtherAppModel
import permission.PermissionCallback
import app.recycler.ViewHelperHolder
import intent.DensityUtils

class ProActivityLoyalUserFirst(
    private val layoutRes: Int = R.layout.activity_pro_regular_user,
    private val proPageName: String = PromotionName.LOYAL1.eventName,
    private val promotionName: PromotionName = PromotionName.LOYAL1
) : BaseProActiveAllActivity()  {

    /**
     * Read from the persisted shared flag, so a user who shared earlier opens directly in the
     * discount state.
     */
    private var isDiscountUser: Boolean = SharedPrefUtils.isLoyalUserShared()

    private var retainDialog: AppCompatDialog ?= null

    private val shareRequestCode = 10001

    private var canShowRetain = true

    private var discountPercent = 10

    override fun getPromotionName(): PromotionName {
        return promotionName
    }

    override fun getProPageName(): String {
        return proPageName
    }

    /**
     * Depends on isDiscountUser, which flips to true after a share, so later purchases use the v01
     * one-time product.
     */
    override fun getOtpProductId(): String {
        return if (isDiscountUser) {
            "calendar_otp_v01"
        } else {
            "calendar_otp_v02"
        }
    }

    override fun getYearOfferTag(): String? {
        return null
    }

    /**
     * Likewise, after a share the yearly product becomes annual-v4 instead of annual-v5.
     */
    override fun getYearBasePlanId(): String {
        return if (isDiscountUser) {
            "subscription-annual-v4"
        } else {
            "subscription-annual-v5"
        }
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun finish() {
        super.finish()
        // Without this extra, the default exit transition is kept.
        val anim = intent.getBooleanExtra("vip_cancel_activity_anim", false)
        if (anim) {
            overridePendingTransition(0, 0)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewHolder?.apply {
            setBackgroundSkinAt(R.id.pro_continue_container, "shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:30")

            val rv = findView(R.id.rv_benefits) as RecyclerView
            val privilegeAdapter = PrivilegeAdapter(this@ProActivityLoyalUserFirst, R.layout.adapter_benefits_regular_user)
            rv.adapter = privilegeAdapter
            privilegeAdapter.setItems(ProLayoutConfig.getBenefits())

            val holder = this@ProActivityLoyalUserFirst.getProRootLayout()
            holder?.setupProData(ProLayoutConfig.getPreviewItems(), ProLayoutConfig.getComments())


        }

    }


    fun showRetainDialog() {
        retainDialog = DialogUtils.builder(this)
            .setLayout(R.layout.pro_dialog_retain_regularuser)
            .setMessage(R.string.phrase_today_only)
            .setTitle(R.string.phrase_regular_retain_title)
            .setPositiveText(R.string.phrase_share_claim)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // back key closes the dialog
                    DataReportUtils.reportEvent("vip_loyal1_stay_close_click")
                    // The dialog will not reappear, because canShowRetain is already false; the
                    // next back press leaves the page.
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            }
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)


                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    pos: Int
                ) {
                    // 0 opens the share sheet. 2 reports the close and routes through
                    // onLayoutFromHandle with RETAINIALOG. Other positions do nothing.
                    when (pos) {
                        0 -> {
                            DataReportUtils.reportEvent("vip_loyal1_stay_bt_click")
                            showShareDialog()
                        }

                        2 -> {
                            DataReportUtils.reportEvent("vip_loyal1_stay_close_click")
                            closePage(ProLayoutFrom.RETAINIALOG)

                        }
                    }
                }
            })
            .show()

        DataReportUtils.reportEvent("vip_loyal1_stay_show")
    }

    override fun closePage(proLayoutFrom: ProLayoutFrom) {
        // The retain dialog is shown at most once per activity instance and never to discount
        // users. The flag is cleared before showing it.
        if (proLayoutFrom == ProLayoutFrom.PAGE && canShowRetain && !isDiscountUser) {
            // 显示挽留弹窗
            canShowRetain = false

            showRetainDialog()

            return
        }
        // Closing from the retain dialog always returns here and never reaches the base handler.
        if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            val itemView = viewHolder?.itemView
            if (itemView != null) {
                itemView.post { }
                return
            }
            // created but never invoked
            val exitPage = { backToMain() }
            return
        }

        // SKUDIALOG is ignored; every other source goes to the base class.
        if (proLayoutFrom == ProLayoutFrom.SKUDIALOG) {

        } else {
            super.closePage(proLayoutFrom)
        }
    }

    fun onRetainPurchase(proLayoutFrom: ProLayoutFrom) {
        // Unlike buyYearly, this passes false as the second argument.
        launchPurchase(getYearProductId(), false, getYearOfferTag())
    }

    private fun backToMain() {
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
            super.onBackPressed()
        } else {
            super.onBackPressed()

        }
    }

    override fun onBackPressed() {
        // A back press while the retain dialog is up leaves the page. For a non-discount user, the
        // first back press only opens the dialog.
        if (!isDiscountUser && retainDialog?.isShowing == true) {
            super.onBackPressed()

        } else if (!isDiscountUser && canShowRetain) {
            canShowRetain = false

            showRetainDialog()
        } else {
            super.onBackPressed()

        }
    }


    fun showShareDialog() {
        DialogUtils.newBottomSheetBuilder(this, R.id.cl_root)
            .setLayout(R.layout.dialog_regular_user_share)
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setListener(ShareDialogCallback())
            .show()
        DataReportUtils.reportEvent("vip_loyal1_stay_sharedl_show")

    }


    override fun updateCountdown(
        promotionName: PromotionName,
        isShowing: Boolean,
        endTime: Long
    ) {
        (viewHolder?.findView(R.id.pro_count_down_time) as? FlipCountdownView)?.setTime(endTime, true)

    }

    override fun onPurchaseSuccess(purchases: List<String>) {
        super.onPurchaseSuccess(purchases)
        if (isDiscountUser) {
            DataReportUtils.reportEvent("vip_success_loyal1_aftershare")
        }
    }

    private inner class ShareDialogCallback : DialogHelper.DialogListener() {
        val activity = this@ProActivityLoyalUserFirst
        override fun onCreated(alertDialog: AppCompatDialog, holder: ViewHelperHolder) {
            val rv = holder.findView(R.id.rv_apps) as RecyclerView
            val adapter = AppsAdapter()
            rv.adapter = adapter
            val list = mutableListOf<OtherAppModel>()

            val instagramApp = OtherAppModel(activity.getString(R.string.general_instagram), "com.instagram.android", false, R.drawable.logo_instagram, 0)
            val facebookApp = OtherAppModel(activity.getString(R.string.general_facebook), "com.facebook.katana", false, R.drawable.logo_facebook, 0)
            val tiktokApp = OtherAppModel(activity.getString(R.string.general_tiktok), "com.zhiliaoapp.musically", false, R.drawable.logo_tiktok, 0)
            val whatsappApp = OtherAppModel(activity.getString(R.string.general_whatsapp), "com.whatsapp", false, R.drawable.logo_whatsapp, 0)
            val messengerApp = OtherAppModel(activity.getString(R.string.general_messenger), "com.facebook.orca", false, R.drawable.logo_messenger, 0)
            val lineApp = OtherAppModel(activity.getString(R.string.general_line), "jp.naver.line.android", false, R.drawable.logo_line, 0)
            val kakaoTalkApp = OtherAppModel(activity.getString(R.string.general_kakaotalk), "com.kakao.talk", false, R.drawable.logo_kakao_talk, 0)
            val telegramApp = OtherAppModel(activity.getString(R.string.general_telegram), "org.telegram.messenger", false, R.drawable.logo_telegram, 0)

            // 构造array
            val array = arrayOf(

                instagramApp,
                facebookApp,
                messengerApp,
                tiktokApp,
                whatsappApp,
                lineApp,
                kakaoTalkApp,
                telegramApp
            )

            // only apps that are installed are listed
            array.forEach { app ->
                try {
                    // Throws NameNotFoundException for packages that are not installed; those apps
                    // are skipped.
                    activity.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
                    list.add(app)
                } catch (e: PackageManager.NameNotFoundException) {}
            }

            // Always appended last with type 1, so the list is never empty and the chooser stays
            // reachable even when none of the listed apps is installed.
            list.add(OtherAppModel(activity.getString(R.string.general_other), "others", false, R.drawable.logo_more, 1))
            adapter.setItems(list)


            // Shared holder for the saved image URI. The permission callback and both click
            // listeners are created before the file exists, and all of them see the URI once it is
            // set. It stays null until a save succeeds.
            val file = Ref.ObjectRef<Uri?>()
            // The bitmap is taken inside a posted runnable, so the share card is captured after it
            // has been laid out.
            holder.postAt(R.id.cl_share) {
                val viewBmp = BitmapUtils.getViewBitmap(holder.findView(R.id.cl_share))
                // Below Android Q the PNG is written only after both storage permissions are
                // granted; from Q on it is saved directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    activity.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PermissionShareCallback(file, activity, viewBmp)
                    )
                } else {
                    file.element = FileStorageUtils.saveBitmapPng(activity, viewBmp, "share_${System.currentTimeMillis()}")
                }
            }

            holder.setClickListenerAt(R.id.tv_share) {
                DataReportUtils.reportEvent("vip_loyal1_stay_sharedl_bt")

                // Shares to the first installed app in array order, or to the chooser when only
                // the "other" entry is present.
                shareToApp(file.element, list.firstOrNull())
                alertDialog.dismiss()

            }
            adapter.setItemClickListener { item, position ->
                item as OtherAppModel

                DataReportUtils.reportEventDetail("vip_loyal1_stay_sharedl_media", "detail", item.packageName)
                shareToApp(file.element, item)
                alertDialog.dismiss()

            }
        }

        override fun onButtonClick(
            dialog: AppCompatDialog,
            baseViewHolder: ViewHelperHolder,
            pos: Int
        ) {
        }

        inner class PermissionShareCallback(
            private val file: Ref.ObjectRef<Uri?>,
            private val activity: ProActivityLoyalUserFirst,
            private val viewBmp: Bitmap
        ) : PermissionCallback {
            override fun onDenied(): Boolean {
                return true
            }

            override fun onResult(
                result: MutableMap<String, Boolean?>,
                success: Boolean,
                canceled: Boolean
            ) {
                // On refusal the URI stays null, and a later share tap only dismisses the dialog.
                if (success) {
                    file.element = FileStorageUtils.saveBitmapPng(activity, viewBmp, "share_${System.currentTimeMillis()}")
                }
            }

            override fun onCancel() {
            }

        }


        fun shareToApp(uri: Uri?, item: OtherAppModel?) {
            // When no image has been saved yet (storage permission refused, or the posted save has
            // not run), nothing is shared and the user is not marked as shared.
            if (uri == null) return

            val share = Intent(Intent.ACTION_SEND)

            try {
                share.putExtra(Intent.EXTRA_STREAM, uri)

                share.type = "image/*"
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The "other" entry (type 1) and a null item go through the system chooser; any
                // other item targets its own package.
                if (item != null && item.type != 1) {
                    share.setPackage(item.packageName)
                    activity.startActivityForResult(share, shareRequestCode)

                } else {
                    val chooseIntent = Intent.createChooser(share, activity.getString(R.string.share_app))
                    activity.startActivityForResult(chooseIntent, shareRequestCode)

                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
            // Reached whenever a URI exists, even if starting the share activity threw. The shared
            // flag is persisted and the page switches to the discount products and prices.
            SharedPrefUtils.setLoyalUserShared(true)
            activity.setDiscountUser(true)

            activity.refreshPrices()

        }


    }

    fun setDiscountUser(discountUser: Boolean) {
        isDiscountUser = discountUser

    }


    override fun purchaseMonthly(from: Int) {
        launchPurchase("calendar_subscription_month.v1", true,
            getMonthOfferId()
        )
    }

    override fun purchaseAnnual(from: Int) {
        launchPurchase(getYearProductId(), true,
            getYearOfferTag()
        )
    }

    override fun purchaseOneTime(from: Int) {
        launchPurchase(getOtpProductId(), true)
    }

    /**
     * Every toggle below follows isDiscountUser, so refreshPage after a share swaps the whole page
     * between the regular and discount layouts.
     */
    override fun bindSkuPrices() {
        super.bindSkuPrices()
        viewHolder?.apply {
            setImageResourceAt(R.id.pro_pic_off, if (isDiscountUser) R.drawable.special_70_off else R.drawable.special_60_off)
            setVisibleAt(R.id.view_margin, !isDiscountUser)
            setVisibleAt(R.id.cl_offer_tip, isDiscountUser)
            setVisibleAt(R.id.pro_details_scroll, !isDiscountUser)
            setVisibleAt(R.id.view_offer, isDiscountUser)
            setHeightAt(R.id.view_place, DensityUtils.dpToPx(if (isDiscountUser) 100 else 20), false)

            val descColor = Color.parseColor(if (isDiscountUser) { "#DEFF734D" } else { if (isLightSkin()) "#DE000000" else "#DEffffff"})

            val yearPriceColor = Color.parseColor(if (isDiscountUser) { "#DEFF734D" } else { "#DE000000"})

            val skuInfo = getSkuPriceInfo()
            val details = if (isDiscountUser) {
                getString(
                    R.string.pro_details_regular_user,
                    skuInfo.priceYearV4,
                    skuInfo.priceMonth
                ) } else {
                getString(
                    R.string.pro_details_regular_user,
                    skuInfo.priceYear5,
                    skuInfo.priceMonth
                ) }

            PriceViewUtils.setTextInfo(this, R.id.pro_details, details) {

                createDisplayInfo(getSkuInfo("year"), if (isDiscountUser) { "priceYearV4" } else { "priceYear5" }, "priceMonth")
                    .copy(additionalPurchases = listOf(getSkuInfo("month")))
            }

            getProRootLayout()?.skuLayoutMap?.values?.forEach {

                it.setVisibleAt(R.id.pro_sku_year_price_offer_thru, isDiscountUser)

                it.setVisibleAt(R.id.pro_sku_onetime_price_offer_thru, isDiscountUser)

                it.setTextColorAt(R.id.pro_sku_year_price, yearPriceColor)

                it.setTextColorAt(R.id.pro_sku_onetime_price, descColor)

                if (isDiscountUser) {
                    it.setPaintFlagAt(R.id.pro_sku_year_price_offer_thru, Paint.STRIKE_THRU_TEXT_FLAG, true)
                    it.setPaintFlagAt(R.id.pro_sku_onetime_price_offer_thru, Paint.STRIKE_THRU_TEXT_FLAG, true)


                    // The struck-through price is always the regular annual-v5 price, shown
                    // against the discounted annual-v4 price.
                    PriceViewUtils.setDescriptionInfo(it, R.id.pro_sku_year_price_offer_thru, skuInfo.priceYear5) {
                        createDisplayInfo(getSkuInfo("year"), "priceYear5")
                    }

                    // Falls back to the configured full price when the store price of the v02
                    // product is blank.
                    val onetimePrice = BillingManager.getInAppPrice2("calendar_otp_v02").ifBlank { skuInfo.priceOnetimeFull }
                    PriceViewUtils.setDescriptionInfo(it, R.id.pro_sku_onetime_price_offer_thru, onetimePrice) {
                        // use the store price of the one-time product when it is known
                        val onetimeDetails = BillingManager.getSkuDetails("calendar_otp_v02")
                        val inAppPrice = onetimeDetails?.getInAppPrice()
                        // Uses the store details only when they carry a non-blank price; otherwise
                        // the configured priceOnetimeFull is used.
                        if (onetimeDetails != null && !inAppPrice.isNullOrBlank()) {
                            SkuDisplayMapper.DisplayInfo(listOf(SkuDisplayMapper.createOneTimeDisplay(onetimeDetails, "calendar_otp_v02")), getSkuInfo("otp"))
                        } else {
                            createDisplayInfo(getSkuInfo("otp"), "priceOnetimeFull")
                        }
                    }
                }
            }

            skuInfo.saveYearByMonth = getString2(R.string.pro_best_value)

            skuInfo.priceOnetimeDesc = getString2(R.string.pro_one_time_desc)

            // priceYear and priceYearInWeek mirror the chosen tier, and validatePair is called
            // with the field names after each copy.
            if (isDiscountUser) {
                skuInfo.priceYear = skuInfo.priceYearV4
                skuInfo.validatePair("priceYear", "priceYearV4")

                skuInfo.priceYearInWeek = skuInfo.priceYearV4InWeek
                skuInfo.validatePair("priceYearInWeek", "priceYearV4InWeek")

            } else {
                skuInfo.priceYear = skuInfo.priceYear5
                skuInfo.validatePair("priceYear", "priceYear5")

                skuInfo.priceYearInWeek = skuInfo.priceYear30ffV2FirstInWeek
                skuInfo.validatePair("priceYearInWeek", "priceYear30ffV2FirstInWeek")

            }

            // Any exception here is swallowed, so the text below still shows the previous percent.
            try {
                val subsSkuDetails = BillingManager.findSubsSkuDetails(getYearProductId())
                val detail1 = subsSkuDetails?.getSubsAppSkuPrice("subscription-annual-v5")
                val detail2 = subsSkuDetails?.getSubsAppSkuPrice("subscription-annual-v4")
                // Both annual prices must be found; otherwise discountPercent keeps its last
                // value, which is 10 until one computation succeeds.
                if (detail1 != null && detail2 != null) {
                    // Integer arithmetic, so the difference is multiplied by 100 before dividing.
                    // For example, annual-v5 at 50,000,000 micros and annual-v4 at 35,000,000 give
                    // (15,000,000 × 100) / 50,000,000 = 30. Dividing first would round down to 0.
                    val percent = ((detail1.getPriceAmountMicros() - detail2.getPriceAmountMicros()) * 100) / detail1.getPriceAmountMicros()

                    discountPercent = percent.toInt()
                }
            } catch (e: Exception) {

            }


            viewHolder?.setTextLeaveVisibilityAt(R.id.pro_continue_off, getString(
                R.string.phrase_additional_off_regular_user, discountPercent))

        }
    }


}
