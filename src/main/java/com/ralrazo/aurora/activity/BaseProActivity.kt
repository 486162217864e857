package com.ralrazo.aurora.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import adapter.ProBannerAdapter
import androidx.activity.result.ActivityResult
import app.calendar.model.SkuPriceInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.InputHelper
import com.lorberio.googlebilling.PurchaseCallback
import com.lorberio.googlebilling.PurchaseListener
import com.lorberio.googlebilling.SkuDetailsListener
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.dialog.PurchaseRestoreDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.model.ProFeature
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.utils.LocaleUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.proview.ProRootLayout
import qb.ProLayoutListener
import skin.SkinViewHolder
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import caldav.SkinManager
import intent.DensityUtils as RtlUtils
import intent.StringUtils
import intent.ActivityIntents
import util.ViewVisibilityHelper
import java.util.Locale

abstract class BaseProActivity:BaseActivity(),PurchaseCallback, PurchaseListener, SkuDetailsListener,
    View.OnClickListener, ProLayoutListener {
    val startTime= MediaRemoteConfig.getProDescType()
    var yearlySkuDetails: AppSkuDetails?=null
    var monthlySkuDetails: AppSkuDetails?=null
    var firstOpenTime=-1L
        private set
    private var vipLoyalIndex=0
    private var fromData:String?=null
    private var fromSuffix:String?=null

    companion object{

        private val normalSkuType="normal"
        private val normalTypeCode="normal"
        private val foSource="fo"
        private val newUserTag="newuser"
        private val bf2023Tag="bf2023"
        fun getBf2023Tag() = bf2023Tag
        fun getNormalTypeCode() = normalTypeCode
        fun getNormalSkuType() = normalSkuType
        /** The page name of the plain pro page. */
        fun getVipPageName() = normalTypeCode
    }


    /** Applies one loaded product's price to the page's views; pages that draw prices their own way keep this empty. */
    open fun applySkuPrice(skuDetails: AppSkuDetails?) {
    }
    open fun refreshPrices(){
        viewHolder?.apply {
            setShown(R.id.pro_year_price_progress, false)
            setShown(R.id.pro_month_price_progress, false)
            setShown(R.id.pro_onetime_price_progress, false)

            setText(
                R.id.tv_save,
                getString(R.string.save_percent, 50)
            )
            setPriceTextRes(R.id.billed_tip_year, R.string.loading_price)
            setPriceTextRes(R.id.pro_month_price, R.string.loading_price)
            setPriceTextRes(R.id.pro_year_price, R.string.loading_price)
            setPriceTextRes(R.id.pro_onetime_price, R.string.loading_price)
            setShown(R.id.pro_year_price_old, false)

            // Subscription details are applied first and in-app details second. Each call to
            // applySkuPrice can overwrite views set earlier.
            BillingManagerApp.skuSubsDetails.forEach {
                applySkuPrice(it)
            }

            BillingManagerApp.inAppSkuDetails.forEach{
                applySkuPrice(it)
            }

            // The continue-icon progress animation runs only for users who are not premium.
            if (!BillingManagerApp.isPremium()){
                showProgressIcon(getContinueIcon())
            }
        }
    }

    /**
     * Any exception while refreshing prices is swallowed here, so it never propagates back into
     * the billing callback.
     */
    override fun onSkuDetailsReady() {
        try {
            refreshPrices()
            showProPrices()
        }catch (_:Exception){}
    }

    fun resolveSkuType(productIds:List<String>):String{
        val skus=productIds.toTypedArray()
        var skuType=""
        val billingManager= BillingManagerApp
        skuType = when{
            // Checks run in order: yearly, then monthly, then one-time. An id that matches none
            // gives "".
            billingManager.isYearlyProduct(*skus) -> "year"
            billingManager.isMonthlyProduct(*skus) -> "month"
            billingManager.isOneTimeProduct(*skus) -> "opt"
            else -> ""
        }

        StringUtils.isEmpty(skuType)
        return skuType
    }
    open fun isProPage()= true

    /** The page's view holder, as the pro pages name it. */
    val holder: SkinViewHolder? get() = viewHolder

    /**
     * The pro root layout of the page; it gives itself the id pro_root when the layout sets none.
     */
    open fun getProRootLayout(): ProRootLayout? = findViewById(R.id.pro_root)
    open fun getContinueIcon():ImageView? {
        return viewHolder?.findView(R.id.pro_continue_icon) as ImageView?
    }

    open fun setContinueIcon(view:ImageView?) {
        if (view != null) {
            // The animated continue drawable is skipped on API 21 and 22, where the icon keeps its
            // existing image.
            if (Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT != 22) {
                view.setImageResource(R.drawable.vip_continue_icon_anim)
            }
        }
    }

    open fun hideProgressIcon(view:ImageView?) {
        if (view != null) {
            ViewVisibilityHelper.setVisible(view,!BillingManagerApp.isPremium())
            ViewVisibilityHelper.setAnimating(view,false)
        }
    }

    open fun showProgressIcon(view:ImageView?) {
        if (view != null) {
            ViewVisibilityHelper.setVisible(view, true)
            ViewVisibilityHelper.setAnimating(view, true)
        }
    }

    open fun setYearPrice(priceMicros: String){
        viewHolder?.setPriceText(R.id.pro_year_price, priceMicros)
        viewHolder?.setShown(R.id.pro_year_price_progress, false)
    }

    /**
     * An empty string leaves the old-price view as it was. refreshPrices hides it beforehand, so
     * it stays hidden until a real price arrives.
     */
    open fun setYearOldPrice(priceMicros: String){
        if (!StringUtils.isEmpty(priceMicros)) {
            val oldSpan= SpannableString(priceMicros)
            // The strikethrough covers the whole string, from 0 to its length.
            oldSpan.setSpan(StrikethroughSpan(), 0,oldSpan.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            viewHolder?.setText(R.id.pro_year_price_old, oldSpan)
            viewHolder?.setShown(R.id.pro_year_price_old, true)
        }
    }

    open fun setMonthPrice(priceMicros:String){
        viewHolder?.setPriceText(R.id.pro_month_price, priceMicros)
        viewHolder?.setShown(R.id.pro_month_price_progress, false)
    }

    open fun setOnetimePrice(priceMicros: String){
        viewHolder?.setPriceText(R.id.pro_onetime_price, priceMicros)
        viewHolder?.setShown(R.id.pro_onetime_price_progress, false)
    }

    open fun setOnetimeOldPrice(priceMicros:String){
        // Unlike the yearly version, an empty value here actively hides the one-time old price.
        if (StringUtils.isEmpty(priceMicros)){
            viewHolder?.setShown(R.id.pro_onetime_price_old, false)
        }else{
            val oldSpan= SpannableString(priceMicros)
            oldSpan.setSpan(StrikethroughSpan(), 0,oldSpan.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            viewHolder?.setText(R.id.pro_onetime_price_old, oldSpan)
            viewHolder?.setShown(R.id.pro_onetime_price_old, true)
        }
    }

    open fun setRecommendText(savePercent:String) {
        viewHolder?.setText(R.id.pro_recommend_text, savePercent)
    }

    open fun setBilledTipYear(priceMicros:String) {
        viewHolder?.setText(R.id.billed_tip_year, priceMicros)
    }

    open fun updatePrices(yearlyPrice:AppSkuDetails?,monthlyPrice:AppSkuDetails?) {
        updateSavingsPercent(yearlyPrice,monthlyPrice,true)
    }

    open fun updateSavingsPercent(yearProductDetail:AppSkuDetails?,monthProductDetail:AppSkuDetails?,suggest: Boolean) {
        // If either detail is missing, this returns without touching any view, so the page keeps
        // its loading placeholders.
        if(yearProductDetail==null||monthProductDetail==null){
            return
        }
        try {
            val monthPriceText=monthProductDetail.getPriceTrim()
            val monthPriceMicros=monthProductDetail.appSkuPrice.priceAmountMicros
            val yearPriceMicros=yearProductDetail.appSkuPrice.getPriceAmountMicros()
            // A yearly price of zero or less shows nothing here, so the year views keep whatever
            // refreshPrices put in them.
            if (yearPriceMicros>0) {
                // Yearly micros are divided into a per-month figure, then divided by 1,000,000
                // below to get currency units. For example, 59,990,000 / 12 ≈ 4,999,167 micros,
                // which is about 5.00.
                val monthPriceYear=(yearPriceMicros/12.0f)
                setYearPrice(
                    InputHelper.formatPrice(application,yearProductDetail.appSkuPrice.priceCurrencyCode,monthPriceYear*1.0/1000000)
                )
                // The full monthly price text becomes the struck-through old price next to the
                // per-month yearly price.
                setYearOldPrice(monthPriceText)
                if (suggest) {
                    // Savings compare the monthly price with the yearly price spread over 12
                    // months, truncated toward zero. For example, a monthly price of 9,990,000
                    // micros against a yearly price of 59,990,000 micros gives about 4,999,167 per
                    // month, so 100 × (9,990,000 − 4,999,167) / 9,990,000 ≈ 49.96, shown as 49.
                    // The math uses Float, so large micro values lose precision.
                    val savePercent=(100 * ((monthPriceMicros*1.0f)-monthPriceYear)/(monthPriceMicros*1.0f)).toInt()
                    try {
                        setRecommendText(getString(R.string.save_percent, savePercent))
                    }catch (_:Exception){}
                }
            }
        }catch (e:Exception){
            DataReportUtils.reportException(e)
        }
    }

    open fun updateBorderSelection(index:Int){
        viewHolder?.apply {
            // Indexes 1, 2 and 3 select the year, month and one-time borders. Any other value
            // hides all three.
            setShown(R.id.pro_year_border, index==1)
            setShown(R.id.pro_month_border, index==2)
            setShown(R.id.pro_onetime_border, index==3)
        }
    }

    /** Pages that offer the yearly free trial say so; the others show no trial texts. */
    open fun isFreeTrialEnabled():Boolean = false

    open fun refreshContinueButton(yearSkuDetail: AppSkuDetails){
        val isPremium=BillingManagerApp.isPremium()
        var openEnable=true
        var currentDesc=""
        // Checks run in order, and later matches override earlier ones. Yearly replaces the
        // monthly label and disables the button. One-time clears the label and also disables it. A
        // monthly-only subscriber keeps the button enabled.
        if (isPremium) {
            var yearMonthPurchasedPlan=""
            val monthlyPurchased=BillingManagerApp.isMonthlyPurchased()
            if (monthlyPurchased) {
                yearMonthPurchasedPlan=getString(R.string.general_monthly)
            }
            if (BillingManagerApp.isYearlyPurchased()) {
                yearMonthPurchasedPlan=getString(R.string.pro_annual)
                openEnable=false
            }

            if (BillingManagerApp.isOneTimePurchased()) {
                yearMonthPurchasedPlan=""
                openEnable=false
            }
            currentDesc=getString(R.string.pro_already_paid, yearMonthPurchasedPlan)
        }
        else {
            currentDesc=getString(R.string.general_continue)
        }
        viewHolder?.apply {
            setText(R.id.pro_continue, currentDesc)
            setSelected(R.id.pro_continue,true)
            setEnabled(R.id.pro_continue,openEnable)
            // A disabled button is dimmed to 0.54 alpha, and an enabled one is restored to full
            // opacity.
            setAlpha(R.id.pro_continue,if (openEnable){1.0f}else{0.54f})
            // The free-trial title shows only when the page allows trials, the yearly product
            // offers one, and the user is not premium. Otherwise both trial descriptions are
            // hidden.
            if (isFreeTrialEnabled()
                &&BillingManagerApp.hasFreeTrial(yearSkuDetail)
                &&!isPremium){
                setTextRes(R.id.pro_continue, R.string.pro_free_title)
                setSelected(R.id.pro_continue, false)
                // Which of the two trial description views is shown depends on the remote
                // description type and the stored page type.
                if (startTime==3L||firstOpenTime==4L){
                    setShown(R.id.pro_continue_desc1, true)
                }else{
                    setShown(R.id.pro_continue_desc, true)
                }
            }else{
                setShown(R.id.pro_continue_desc, false)
                setShown(R.id.pro_continue_desc1, false)
            }

            setViewShown(getContinueIcon(), isPremium.not())
        }
    }

    open fun setYearFreeDesc(priceMicros:String) {
        viewHolder?.setDescText(R.id.pro_continue_desc, getString(R.string.pro_year_free_desc, priceMicros))
        viewHolder?.setDescText(R.id.pro_continue_desc1, getString(R.string.pro_year_free_desc, priceMicros))
    }

    // The pages name their layout under several names; each one falls back to the next, ending at
    // the common pro layout.
    open fun getLayoutRes():Int = getLayoutId()

    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = R.layout.activity_common_pro

    /** The promotion this page belongs to; null for the plain pro pages. */
    open fun getPromotionName(): PromotionName? = null

    open fun buildFeatureList():List<ProFeature> {
        val bannerList=arrayListOf<ProFeature>()
        var imgReminder: Int
        var imgAttachment: Int
        var imgWidgets: Int
        var imgMemo: Int
        var imgCalendar: Int
        var imgImportant: Int

        var imgNoAd: Int

        // Only da, de, fi and it have localized images; every other language falls back to the
        // default drawable.
        val lang=LocaleUtils.getLanguage()
        imgNoAd=R.drawable.pro_pic_no_ad
        imgReminder=
            when (lang) {
                "da" -> R.drawable.pro_pic_reminder_da
                "de" -> R.drawable.pro_pic_reminder_de
                "fi" -> R.drawable.pro_pic_reminder_fi
                "it" -> R.drawable.pro_pic_reminder_it
                else -> R.drawable.pro_pic_reminder
            }
        imgAttachment=when (lang) {
            "da" -> R.drawable.pro_pic_attachment_da
            "de" -> R.drawable.pro_pic_attachment_de
            "fi" -> R.drawable.pro_pic_attachment_fi
            "it" -> R.drawable.pro_pic_attachment_it
            else -> R.drawable.pro_pic_attachment
        }
        imgWidgets=when (lang) {
            "da" -> R.drawable.pro_pic_widget_da
            "de" -> R.drawable.pro_pic_widget_de
            "fi" -> R.drawable.pro_pic_widget_fi
            "it" -> R.drawable.pro_pic_widget_it
            else -> R.drawable.pro_pic_widget
        }
        imgMemo=when (lang) {
            "da" -> R.drawable.pro_pic_memo_da
            "de" -> R.drawable.pro_pic_memo_de
            "fi" -> R.drawable.pro_pic_memo_fi
            "it" -> R.drawable.pro_pic_memo_it
            else -> R.drawable.pro_pic_memo
        }
        imgCalendar=when (lang) {
            "da" -> R.drawable.pro_pic_add_more_calendar_da
            "de" -> R.drawable.pro_pic_add_more_calendar_de
            "fi" -> R.drawable.pro_pic_add_more_calendar_fi
            "it" -> R.drawable.pro_pic_add_more_calendar_it
            else -> R.drawable.pro_pic_add_more_calendar
        }
        imgImportant=when (lang) {
            "da" -> R.drawable.pro_pic_countdown_important_da
            "de" -> R.drawable.pro_pic_countdown_important_de
            "fi" -> R.drawable.pro_pic_countdown_important_fi
            "it" -> R.drawable.pro_pic_countdown_important_it
            else -> R.drawable.pro_pic_countdown_important
        }
        // The order of the features sets the banner order. setupBanner starts at the first feature
        // whose page names contain the source page.
        bannerList.add(ProFeature(imgReminder, R.string.pro_reminders,"alarm", "alarm_rt"))
        bannerList.add(ProFeature(imgWidgets, R.string.pro_widgets, "widget_fs", "widget_weekgrid", "widget_count","widget_dayplus", "widget_monthplan", "widget_dayplus2"))
        bannerList.add(ProFeature(imgAttachment, R.string.pro_attachments, "eventattach"))
        bannerList.add(ProFeature(imgMemo, R.string.pro_memo, "memorec", "memo"))
        bannerList.add(ProFeature(imgCalendar, R.string.pro_add_more_calendar, "holiday"))
        bannerList.add(ProFeature(imgImportant, R.string.pro_countdown_important, "menu_count"))
        bannerList.add(ProFeature(imgNoAd, R.string.pro_no_ad, "1"))

        return bannerList
    }

    open fun setupBanner(fromZero:Boolean) {
        val indicator=LayoutInflater.from(this).inflate(calendar.agenda.calendarplanner.agendaplanner.R.layout.circle_indicator, null) as CircleIndicator
        val banner=findViewById<Banner<ProFeature, ProBannerAdapter>>(calendar.agenda.calendarplanner.agendaplanner.R.id.pro_feature_banner)!!
        banner.setIndicator(indicator)
        val bannerList=buildFeatureList()
        val adapter= ProBannerAdapter(bannerList)
        var hasAdded=false
        if (fromZero) {
            // Start on the first feature that belongs to the page the user came from
            for ((index, proFeature) in bannerList.withIndex()) {
                val identifiers=proFeature.fitPageNames
                // Only the first matching feature is used; the loop breaks after setting the start
                // position.
                if (identifiers.contains(getFromPageName())) {
                    hasAdded=true
                    banner.setStartPosition(index)
                    break
                }
            }
        }
        // The second argument is false when a start position was chosen from the source page, and
        // true otherwise.
        banner.setAdapter(adapter,!hasAdded)

        try {
            // Light skins use a fixed indicator color, and other skins use a resource color. Any
            // failure keeps the library default.
            banner.setIndicatorNormalColor(if(isLightSkin()) Color.parseColor("#C7D6F1") else this.getColor(
                calendar.agenda.calendarplanner.agendaplanner.R.color.white_20alpha))
        }catch (_:Exception){}
    }


    override fun onPurchaseCanceled() {

    }



    // The pages name their page under several names; each one falls back to the next.
    open fun getVipPageName(): String = getProPageName()

    open fun getProPageName(): String = getPageName()

    open fun getPageName(): String = getVipPageName2()

    open fun getVipPageName2(): String = normalTypeCode

    open fun bindClickListeners(){

        viewHolder?.apply {
            setClickListener(R.id.pro_month_price_layout) {
                purchaseMonthly()
            }

            setClickListener(R.id.pro_continue_layout) {
                purchaseContinue()
            }

            setClickListener(R.id.pro_year_price_layout) {
                purchaseYearly()
            }

            setClickListener(R.id.pro_onetime_price_layout) {
                purchaseOnetime()
            }
        }
    }

    // The plan buttons go to the sku-click handlers with the first sku position; pages that buy
    // another way override either step.
    open fun purchaseMonthly() = onMonthSkuClick(0)

    open fun purchaseOnetime() = onOtpSkuClick(0)

    open fun purchaseYearly() = onYearSkuClick(0)

    open fun purchaseContinue() = onYearSkuClick(0)

    open fun onMonthSkuClick(position: Int) = purchaseMonthly(position)

    open fun onOtpSkuClick(position: Int) = purchaseOneTime(position)

    open fun onYearSkuClick(position: Int) = purchaseAnnual(position)

    open fun purchaseMonthly(position: Int) {
    }

    open fun purchaseOneTime(position: Int) {
    }

    open fun purchaseAnnual(position: Int) {
    }

    fun buildSkuType(productId:String):String {
        return resolveSkuType(listOf(productId))
    }

    open fun reportContinueClick(productId:String,isSkuBt:Boolean) {

        BaseActivity.reportActivityEvent(this, "${foSource}_vip_continue")

        if (isSkuBt) {
            DataReportUtils.reportEvent("vip_continue_sku")
        } else {
            DataReportUtils.reportEvent("vip_continue_bt")
        }

        val skuType = buildSkuType(productId)
        val pageInfo=getFromPageName()
        DataReportUtils.reportProContinue(pageInfo,fromData,fromSuffix)
        SharedPrefUtils.setVipContinueCount(
            SharedPrefUtils.getVipContinueCount() + 1
        )
        // The value is country_continueCount_showCount_daysSinceInstall_page_skuType. For example:
        // "us_3_7_2_main_year". A missing country leaves an empty first field.
        DataReportUtils.reportEventWithValue("vip_continue_total","pro_date",
            "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}_${skuType}"
        )
        DataReportUtils.reportEvent("vip_continue_"+getVipPageName())

        if (SharedPrefUtils.isNewUser()){
            DataReportUtils.reportEventWithValue("${newUserTag}_vip_continue_total","pro_date",
                "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}_${skuType}"
            )
        }
    }

    open fun startPurchase(productId:String,isSkuBt:Boolean,vararg useTags:String) {

        val billingManager= BillingManagerApp
        // A one-time purchase blocks every new purchase. A yearly subscription blocks only
        // subscription products, so in-app products can still be bought.
        if (billingManager.isOneTimePurchased()) {
            return
        }

        if (BillingManagerApp.isSubsProduct(productId)) {
            if (billingManager.isYearlyPurchased()){
                return
            }
        }
        onPurchaseStart(productId, isSkuBt)
        // The page's yearly product is bought in the base plan whose price the page shows.
        billingManager.launchPurchase(this,productId,this,if (productId == getYearProductId()) getYearBasePlanId() else "",*useTags)
        // The click is reported only after the purchase flow has been launched, and never when the
        // checks above return early.
        reportContinueClick(productId,isSkuBt)
    }

    open fun reportVipShow() {
        BaseActivity.reportActivityEvent(this, "${foSource}_vip_show")
        val pageInfo=getFromPageName()
        DataReportUtils.reportProShow(pageInfo,fromData,fromSuffix)
        // The show count is incremented first, so the reported value already counts this display.
        SharedPrefUtils.setVipShowCount(
            SharedPrefUtils.getVipShowCount() + 1
        )
        DataReportUtils.reportEventWithValue("vip_show_total","pro_date",
            "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}")
        DataReportUtils.reportEvent("vip_show_"+getVipPageName())
        if (SharedPrefUtils.isNewUser()){
            DataReportUtils.reportEventWithValue("${newUserTag}_vip_show_total","pro_date",
                "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}")
        }
    }

    open fun reportVipSuccess(productIds: List<String>) {

        BaseActivity.reportActivityEvent(this, "${foSource}_vip_success")
        val pageInfo=getFromPageName()
        DataReportUtils.reportProSuccess(pageInfo, fromData, fromSuffix)
        val skuType=resolveSkuType(productIds)
        DataReportUtils.reportEventWithValue("vip_success_total","pro_date",
            "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}_${skuType}"
        )
        DataReportUtils.reportEvent("vip_success_"+getVipPageName())
        if (SharedPrefUtils.isNewUser()){
            DataReportUtils.reportEventWithValue("${newUserTag}_vip_success_total","pro_date",
                "${LocaleUtils.getCountry()?.lowercase(Locale.ROOT)?:""}_${SharedPrefUtils.getVipContinueCount()}_${SharedPrefUtils.getVipShowCount()}_${SharedPrefUtils.getUsageDays()}_${getVipPageName()}_${skuType}"
            )
        }
    }

    open fun reportRestoreClick() {
        DataReportUtils.reportEvent("vip_restore_click")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When the page was opened from the "fo" source, going back also opens the main screen,
        // with the from_fo extra set.
        if (isOpenedFrom(this,foSource)) {
            openActivity(MainActivity::class.java){
                it.putExtra("from_fo",true)
            }
        }
    }

    override fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressed()
    }

    override fun onClick(v:View?) {
        // A null view maps to id 0, which matches no branch, so the click is ignored.
        val viewId=v?.id?:0
        when (viewId) {
            R.id.pro_member_restore,R.id.pro_toolbar_restore -> {
                restorePurchases()
            }
            R.id.pro_member_terms->{
                ActivityIntents.openUrl(this, "https://www.appvendor.example/about-us/terms-of-service/")
            }
            R.id.pro_member_privacy-> {
                ActivityIntents.openUrl(this, "https://appvendor.example/privacy-policy")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutRes())
        // -1 means no page type has been stored yet. The first remote value is persisted, so later
        // launches keep the same page type even if the remote config changes.
        if (SharedPrefUtils.getProPageType()==-1L) {
            firstOpenTime=MediaRemoteConfig.getProPageType()
            SharedPrefUtils.setProPageType(firstOpenTime)
        }else{
            firstOpenTime=SharedPrefUtils.getProPageType()
        }

        // The result defaults to canceled; anything else must be set explicitly later.
        setResult(RESULT_CANCELED)

        val billingManager= BillingManagerApp
        if (billingManager.isMonthlyPurchased()) {
            DataReportUtils.reportEvent("viped_month_show")
        }else if (BillingManagerApp.isYearlyPurchased()) {
            DataReportUtils.reportEvent("viped_year_show")
        }else if (BillingManagerApp.isOneTimePurchased()) {
            DataReportUtils.reportEvent("viped_otp_show")
        }

        val mainApplication=MainApplication.instance
        mainApplication?.onProPageShow()

        // The extras are read before reporting, so reportVipShow sends the source data and suffix
        // of this launch.
        vipLoyalIndex=intent.getIntExtra("vip_loyal_index",0)
        fromData=intent.getStringExtra("vip_from_data")
        fromSuffix=intent.getStringExtra("vip_from_suffix")
        bindClickListeners()
        val continueIcon=getContinueIcon()
        setContinueIcon(continueIcon)
        // Mirror the continue arrow for right-to-left layouts
        val isRtl= RtlUtils.isRtl(continueIcon)
        viewHolder?.setScaleX(
            continueIcon, if (isRtl) -1f else 1f
        )

        updateSelectedPlan()

        // Billing connects after the click listeners and the initial plan selection are set up.
        // Prices arrive later through onSkuDetailsReady.
        billingManager.connectBilling(this)

        if (isFreeTrialEnabled()) {
            // A single space fills the trial descriptions until a real price is known.
            setYearFreeDesc(" ")
        }

        reportVipShow()
        onPageShow()
        getProRootLayout()?.proListener = this

        viewHolder?.setBackgroundColorAt(calendar.agenda.calendarplanner.agendaplanner.R.id.common_pro_root, Color.parseColor(if (getSkinEntry().light){
            "#FFFFFF"
        }else{
            "#020405"
        }))
    }

    open fun updateSelectedPlan(){
        val billingManager= BillingManagerApp
        if (billingManager.isOneTimePurchased()) {
            updateBorderSelection(3)
        }else if (billingManager.isYearlyPurchased()){
            updateBorderSelection(3)
        }else{
            if (billingManager.isMonthlyPurchased()){
                updateBorderSelection(1)
            }else {
                updateBorderSelection(1)
            }
        }
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        reportVipSuccess(productIds)
    }

    override fun onPurchasePending(skuList:List<String>) {

    }

    // Purchases started through manager.BillingManager report here and go on to the callbacks above.
    override fun onPurchasesLoaded(productIds: List<String>, productId: String?, offerTag: String?) {
        onPurchaseSuccess(productIds)
    }

    override fun onProductsLoaded(productIds: List<String>, productId: String?, offerTag: String?) {
        onPurchasePending(productIds)
    }

    override fun onBillingError() {
        onPurchaseCanceled()
    }

    override fun onServiceDisconnected() {
    }

    override fun onSkuDetailsFailed() {

    }

    override fun onResume() {
        super.onResume()
        // Prices are refreshed on every resume, which first resets them to loading placeholders
        // and then reapplies any cached details.
        refreshPrices()
        showProPrices()
    }

    override fun onStop() {
        super.onStop()
        // Stopping the page ends the continue-icon animation. Its visibility then follows
        // viewVisible.
        hideProgressIcon(getContinueIcon())
    }

    // ---- The pages built on ProRootLayout: their products, purchases and the prices shown. ----

    private val skuPriceInfo = SkuPriceInfo()

    override fun getSkuPriceInfo(): SkuPriceInfo = skuPriceInfo

    open fun getMonthProductId(): String = "calendar_subscription_month.v1"

    open fun getYearProductId(): String = "calendar_subscription_annual.v1"

    open fun getOtpProductId(): String = "calendar_otp_v01"

    /** The month base plans in order of preference. */
    open fun getMonthBasePlanIds(): List<String> = listOf("subscription-month-v1")

    /** The first preferred month base plan the loaded month product has; else the first one. */
    private fun monthBasePlanId(): String {
        val planIds = getMonthBasePlanIds()
        return planIds.firstOrNull { BillingManager.hasSubsPrice(getMonthProductId(), it) } ?: planIds.first()
    }

    /** The first-month offer of the month base plan. */
    open fun getMonthOfferId(): String = BillingManager.getFirstMonthOfferId(monthBasePlanId())

    open fun getYearBasePlanId(): String = "subscription-annual-v1"

    /** The offer bought with the yearly product; null buys the base plan. */
    open fun getYearOfferId(): String? = null

    /** Where the purchase was started: "direct" from the page, "retain" from the retain dialog. */
    var purchaseFrom = "direct"
        private set

    fun setPurchaseSource(source: String) {
        purchaseFrom = source
    }

    /** Called when the billing flow of productId is about to start. */
    open fun onPurchaseStart(productId: String, isSkuBt: Boolean) {
    }

    /** Called once when the page has been set up. */
    open fun onPageShow() {
    }

    /** Buys productId with the offer offerId, when it is given. */
    open fun buyProduct(productId: String, isSkuBt: Boolean, offerId: String? = null) {
        startPurchase(productId, isSkuBt, offerId, null)
    }

    /** The form of startPurchase with one offer id and one purchase tag; either may be null. */
    open fun startPurchase(productId: String, isSkuBt: Boolean, offerId: String?, purchaseTag: String?) {
        startPurchase(productId, isSkuBt, *listOfNotNull(offerId, purchaseTag).toTypedArray())
    }

    /** The loaded details of the page's "month", "year" or "otp" product; null until loaded. */
    fun getSkuByType(type: String): AppSkuDetails? = when (type) {
        "month" -> BillingManagerApp.findSkuDetails(BillingManagerApp.skuSubsDetails, getMonthProductId())
        "year" -> BillingManagerApp.findSkuDetails(BillingManagerApp.skuSubsDetails, getYearProductId())
        "otp" -> BillingManagerApp.findSkuDetails(BillingManagerApp.inAppSkuDetails, getOtpProductId())
        else -> null
    }

    /** Describes the price shown under key, e.g. "priceYear: $29.99 (calendar_subscription_annual.v1)". */
    fun getPriceText(skuDetails: AppSkuDetails?, key: String): String =
        "$key: ${skuDetails?.getPriceTrim() ?: ""} (${skuDetails?.sku ?: ""})"

    /**
     * Fills getSkuPriceInfo with the prices of the page's products. A product whose details are
     * not loaded leaves its texts as they were. Pages change the texts after calling this.
     */
    open fun updatePriceViews() {
        val info = getSkuPriceInfo()
        val monthDetails = getSkuByType("month")
        val yearDetails = getSkuByType("year")
        val otpDetails = getSkuByType("otp")
        info.skuDetails = monthDetails
        info.skuDetails2 = yearDetails
        info.skuDetails3 = otpDetails
        val monthPrice = monthDetails?.getSubsAppSkuPrice(monthBasePlanId())
        if (monthPrice != null) {
            info.priceMonth = monthPrice.price
            info.priceMonthFull = monthPrice.price
            info.priceMonthInMo = monthPrice.price
            // A month is taken as 52/12 weeks.
            info.priceMonthInWeek = formatMicros(monthPrice.priceCurrencyCode, monthPrice.priceAmountMicros * 12 / 52.0)
        }
        val yearPrice = yearDetails?.getSubsAppSkuPrice(getYearBasePlanId())
        if (yearPrice != null) {
            val yearMicros = yearPrice.priceAmountMicros
            info.priceYear = yearPrice.price
            info.priceYearFull = yearPrice.price
            info.priceYearInMo = formatMicros(yearPrice.priceCurrencyCode, yearMicros / 12.0)
            info.priceYearByMo = info.priceYearInMo
            info.priceYearInWeek = formatMicros(yearPrice.priceCurrencyCode, yearMicros / 52.0)
            info.priceCurrentCode = yearPrice.priceCurrencyCode
            if (monthPrice != null && monthPrice.priceAmountMicros > 0) {
                // The saving of a year against twelve months, truncated: 9.99 a month against
                // 59.99 a year saves 49%.
                val saving = (100 * (monthPrice.priceAmountMicros * 12.0 - yearMicros) / (monthPrice.priceAmountMicros * 12.0)).toInt()
                info.saveYearByMonth = getString(R.string.save_percent, saving)
            }
        }
        val otpPrice = otpDetails?.appSkuPrice
        if (otpPrice != null) {
            info.priceOnetime = otpPrice.price
            info.priceOnetimeFull = otpPrice.price
        }
        val premium = BillingManagerApp.isPremium()
        ProLayoutFrom.values().forEach {
            info.continueTextMap[it] = getString(R.string.general_continue)
            info.continueIconShow[it] = !premium
        }
    }

    private fun formatMicros(currencyCode: String, micros: Double): String =
        InputHelper.formatPrice(application, currencyCode, micros / 1000000)

    /** Fills the prices and shows them in the pro root layout. */
    private fun showProPrices() {
        updatePriceViews()
        getProRootLayout()?.bindProPrices()
    }

    /** Opens the detail page of the pro feature at bannerIndex; onResult gets its result. */
    fun openProDetail(source: String, fromData: String?, fromSuffix: String?, bannerIndex: Int, onResult: (ActivityResult) -> Unit) {
        val intent = Intent(this, FeatureDetailActivity::class.java)
            .putExtra("from_page", source)
            .putExtra("vip_from_data", fromData)
            .putExtra("vip_from_suffix", fromSuffix)
            .putExtra("vip_banner_index", bannerIndex)
        launchForResult(intent, onResult)
    }

    override fun onPurchaseClick(from: ProLayoutFrom) {
        buyProduct(getYearProductId(), false, getYearOfferId())
    }

    override fun onContinueClick(from: ProLayoutFrom) {
        onPurchaseClick(from)
    }

    override fun onRestoreClick(from: ProLayoutFrom) {
        restorePurchases()
    }

    override fun onCloseClick(from: ProLayoutFrom) {
        onBackPressed()
    }

    override fun onTermsClick(from: ProLayoutFrom) {
        ActivityIntents.openUrl(this, "https://www.appvendor.example/about-us/terms-of-service/")
    }

    override fun onPolicyClick(from: ProLayoutFrom) {
        ActivityIntents.openUrl(this, "https://appvendor.example/privacy-policy")
    }

    fun restoreVip() {
        PurchaseRestoreDialog.restorePurchases(this)
    }

    open fun restorePurchases() {
        reportRestoreClick()
        restoreVip()
    }

}
