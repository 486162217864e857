package com.ralrazo.aurora.view.proview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import calendar.agenda.calendarplanner.agendaplanner.R
import listener.ItemClickListener
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.view.setPriceInfo
import com.ralrazo.aurora.view.setSingleLineState
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.BaseIndicator
import com.youth.banner.indicator.CircleIndicator
import app.calendar.model.ProCommentItem
import app.calendar.model.PageLayout
import qb.ProLayoutListener
import skin.SkinViewHolder
import app.recycler.ViewHelperHolder

/**
 * Root of the pro page. After inflation it registers descendant layouts by the indexes in their
 * ProLayoutParams, then binds clicks and prices onto them.
 */
class ProRootLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProConstraintLayout(context, attrs, defStyleAttr) {
    var featureClickListener: ItemClickListener? = null
    var commentClickListener: ItemClickListener? = null
    var skuClickListener: ItemClickListener? = null
    var proListener: ProLayoutListener? = null
    var rootHolder: ViewHelperHolder? = null
    /**
     * Reused by getSkuLayoutShowIndex so that each visibility check fills the same Rect instead of
     * allocating a new one.
     */
    var localVisibleRect = Rect()
    var proFeatureList: List<PageLayout>? = null
    var proCommentList: List<ProCommentItem>? = null
    var layoutFrom: ProLayoutFrom = ProLayoutFrom.PAGE
    /**
     * These maps are keyed by the index from layout params. A later child with the same index
     * replaces the earlier one, so one holder per index is bound.
     */
    private val adLayoutMap = HashMap<Int, ViewHelperHolder>()
    private val featureLayoutMap = HashMap<Int, ViewHelperHolder>()
    val skuLayoutMap = HashMap<Int, ViewHelperHolder>()

    val bannerView: Banner<PageLayout, BannerAdapter<PageLayout, SkinViewHolder>>?
        get() = findViewById(R.id.pro_feature_banner)

    init {
        // The fixed id is applied only when the XML set none, so an explicit id is kept.
        if (id == View.NO_ID) {
            id = R.id.pro_root
        }
    }

    fun setupBanner(
        bannerAdapter: BannerAdapter<PageLayout, SkinViewHolder>,
        indicator: BaseIndicator = CircleIndicator(context),
        infinite: Boolean = true,
        indicatorSelectColor: String = "#009EFE",
        indicatorNormalColor: String = "#C7D6F1|white-20",
    ): Banner<PageLayout, BannerAdapter<PageLayout, SkinViewHolder>>? {
        // Inside a BaseActivity a missing extra gives -1, which falls through to the page-name
        // match. Elsewhere vipBannerIndex is 0, which selects the first item whenever the list is
        // non-empty.
        val activity = context
        val fromPage: String?
        val vipBannerIndex: Int
        if (activity is BaseActivity) {
            fromPage = activity.getFromPageName()
            vipBannerIndex = activity.intent.getIntExtra("vip_banner_index", -1)
        } else {
            fromPage = null
            vipBannerIndex = 0
        }
        val bannerView = this.bannerView ?: return null
        bannerView.setIndicator(indicator)
        // In infinite mode item i starts at position i + 1, keeping off the first and last
        // positions. For example, with 4 items and dataIndex 3 the start is 4. With no match the
        // start is 1 in infinite mode and 0 otherwise.
        val datas = (0 until bannerAdapter.realCount).map { bannerAdapter.getRealData(it) }
        val startIndex = findDataIndex(datas, vipBannerIndex, fromPage).let { dataIndex ->
            if (dataIndex in datas.indices) {
                val dataCount = datas.size
                val dataIndexTmp = dataIndex + 1
                if (infinite) {
                    // 起始位置不能是第一个也不能是最后一个
                    if (dataIndexTmp in 1..dataCount) {
                        dataIndexTmp
                    } else dataIndex
                } else dataIndex
            } else if (infinite) {
                1
            } else 0
        }
        // Called before setAdapter, so the position is already set when the adapter is attached.
        bannerView.setStartPosition(startIndex)
        bannerView.setAdapter(bannerAdapter, infinite)
        // A failure resolving either skin color is swallowed. The indicator keeps its current
        // colors and the banner is still returned.
        try {
            bannerView.setIndicatorSelectedColor(
                SkinHelper.getSkinColor(
                    activity,
                    indicatorSelectColor
                )
            )
            bannerView.setIndicatorNormalColor(
                SkinHelper.getSkinColor(
                    activity,
                    indicatorNormalColor
                )
            )
        } catch (e: Exception) {
        }
        return bannerView
    }

    /**
     * Both lists are stored even if binding is skipped. Binding needs rootHolder, which exists
     * only after onFinishInflate, and a null list leaves its views as inflated.
     */
    fun setupProData(
        featureList: List<PageLayout>?,
        commentList: List<ProCommentItem>? = null,
        commentAlpha: Float = 0.8f
    ) {
        proFeatureList = featureList
        proCommentList = commentList
        bindFeatureList(commentAlpha)
        bindCommentList()
    }

    /**
     * Returns without change until the listener, the root holder and the price info all exist.
     * onFinishInflate calls it once, so it must be called again once prices are available.
     */
    fun bindProPrices() {
        val listener = proListener ?: return
        val holder = rootHolder ?: return
        val skuPriceInfo = listener.getSkuPriceInfo() ?: return

        // A layoutFrom with no entry hides the continue icon.
        holder.setVisible(
            R.id.pro_continue_icon,
            (skuPriceInfo.continueIconShow[layoutFrom] as? Boolean ?: false)
        )
        holder.setText(
            R.id.pro_continue_text,
            skuPriceInfo.continueTextMap[layoutFrom] as? CharSequence
        )

        skuLayoutMap.values.forEach {
            // Each view gets its price and, as a lambda, the priceInfoMap entry under the matching
            // key. The full-year and full-onetime values also feed their _thru views.
            it.setPriceInfo(R.id.pro_sku_month_price, skuPriceInfo.priceMonth) {
                skuPriceInfo.priceInfoMap["priceMonth"]
            }
            it.setPriceInfo(R.id.pro_sku_month_price_mo, skuPriceInfo.priceMonthInMo) {
                skuPriceInfo.priceInfoMap["priceMonthInMo"]
            }
            it.setPriceInfo(R.id.pro_sku_month_price_week, skuPriceInfo.priceMonthInWeek) {
                skuPriceInfo.priceInfoMap["priceMonthInWeek"]
            }
            it.setPriceInfo(R.id.pro_sku_year_price, skuPriceInfo.priceYear) {
                skuPriceInfo.priceInfoMap["priceYear"]
            }
            it.setPriceInfo(R.id.pro_sku_year_price_mo, skuPriceInfo.priceYearInMo) {
                skuPriceInfo.priceInfoMap["priceYearInMo"]
            }
            it.setPriceInfo(R.id.pro_sku_year_price_week, skuPriceInfo.priceYearInWeek) {
                skuPriceInfo.priceInfoMap["priceYearInWeek"]
            }
            it.setPriceInfo(R.id.pro_sku_year_price_full, skuPriceInfo.priceYearFull) {
                skuPriceInfo.priceInfoMap["priceYearFull"]
            }
            it.setPriceInfo(R.id.pro_sku_year_price_full_thru, skuPriceInfo.priceYearFull) {
                skuPriceInfo.priceInfoMap["priceYearFull"]
            }
            it.setPriceInfo(R.id.pro_sku_onetime_price, skuPriceInfo.priceOnetime) {
                skuPriceInfo.priceInfoMap["priceOnetime"]
            }
            it.setPriceInfo(R.id.pro_sku_onetime_price_full, skuPriceInfo.priceOnetimeFull) {
                skuPriceInfo.priceInfoMap["priceOnetimeFull"]
            }
            it.setPriceInfo(R.id.pro_sku_onetime_price_full_thru, skuPriceInfo.priceOnetimeFull) {
                skuPriceInfo.priceInfoMap["priceOnetimeFull"]
            }
            it.setPriceInfo(R.id.pro_sku_year_save, skuPriceInfo.saveYearByMonth) {
                skuPriceInfo.priceInfoMap["saveYearByMonth"]
            }
            // Only the two _thru views take the flag-driven single-line state.
            it.setSingleLineState(R.id.pro_sku_year_price_full_thru, skuPriceInfo.flagOne)
            it.setSingleLineState(R.id.pro_sku_onetime_price_full_thru, skuPriceInfo.flagTwo)

            it.setText(R.id.pro_sku_onetime_name, skuPriceInfo.priceOnetimeDesc)
            it.setText(R.id.pro_sku_one_time_save, skuPriceInfo.oneTimePopular)
        }
    }

    /**
     * @return -1: 没有套餐，-2: 都不可见
     */
    fun getSkuLayoutShowIndex(): Int {
        // Returns the first registered sku layout that is visible from its top-left corner over at
        // least a third of its height. It returns 0 when a visible layout has no size yet. HashMap
        // order is not index order, so this is not necessarily the lowest visible index.
        if (skuLayoutMap.size > 0) {
            skuLayoutMap.forEach { (t, u) ->
                if (u.itemView.getLocalVisibleRect(localVisibleRect)) {
                    val width = u.itemView.width
                    val height = u.itemView.height
                    if (width == 0 || height == 0) {
                        // 获取宽高失败，返回0
                        return 0
                    }
                    // A non-zero top or left means the view is clipped from above or the side. For
                    // example, a height of 300 needs a visible bottom of at least 100.
                    if (localVisibleRect.top == 0 && localVisibleRect.left == 0) {
                        // 可见部分至少占1/3高度
                        if (localVisibleRect.bottom >= height / 3f && localVisibleRect.right > 1) {
                            return t
                        }
                    }
                }
            }
            return -2
        }
        return -1
    }

    /**
     * currSkuIndex -1 selects the ad row, 0 month, 1 year and 2 one-time; any other value
     * deselects all. When showSave is false, the save labels keep their current visibility.
     */
    fun updateSkuState(
        currSkuIndex: Int,
        showSave: Boolean = true
    ) {
        skuLayoutMap.values.forEach {
            it.setSelectedAt(R.id.pro_sku_ad_bg, currSkuIndex == -1)
            it.setSelectedAt(R.id.pro_sku_ad_bg_price_week, currSkuIndex == -1)
            it.setSelectedAt(R.id.pro_sku_ad_title, currSkuIndex == -1)
            it.setSelectedAt(R.id.pro_sku_ad_price, currSkuIndex == -1)
            it.setSelectedAt(R.id.pro_sku_adfree_tag, currSkuIndex == -1)
            it.setSelectedAt(R.id.pro_sku_month_bg, currSkuIndex == 0)
            it.setSelectedAt(R.id.pro_sku_month_price_week, currSkuIndex == 0)
            if(showSave) {
                it.setVisible(R.id.pro_sku_month_save, currSkuIndex == 0)
                it.setVisible(R.id.pro_sku_one_time_save, currSkuIndex == 2)
            }
            it.setSelectedAt(R.id.pro_sku_year_bg, currSkuIndex == 1)
            it.setSelectedAt(R.id.pro_sku_year_price_week, currSkuIndex == 1)
            it.setSelectedAt(R.id.pro_sku_onetime_bg, currSkuIndex == 2)
            it.setSelectedAt(R.id.pro_sku_onetime_name, currSkuIndex == 2)
            it.setSelectedAt(R.id.pro_sku_month_title, currSkuIndex == 0)
            it.setSelectedAt(R.id.pro_sku_year_title, currSkuIndex == 1)
            it.setSelectedAt(R.id.pro_sku_onetime_title, currSkuIndex == 2)
            it.setSelectedAt(R.id.pro_sku_month_price, currSkuIndex == 0)
            it.setSelectedAt(R.id.pro_sku_year_price, currSkuIndex == 1)
            it.setSelectedAt(R.id.pro_sku_onetime_price, currSkuIndex == 2)
            it.setSelectedAt(R.id.pro_sku_month_tag, currSkuIndex == 0)
            it.setSelectedAt(R.id.pro_sku_onetime_price_full_thru, currSkuIndex == 2)
            it.setSelectedAt(R.id.pro_sku_year_price_full_thru, currSkuIndex == 1)
        }
    }

    /**
     * Depth-first walk. A child with a non-negative index is registered and its subtree is not
     * searched. Feature wins over ad, and ad over sku, when several are set.
     */
    private fun collectLayouts(v: View) {
        if (v !is ViewGroup) {
            return
        }
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i) ?: continue
            val layoutParams = child.layoutParams
            // 有设置layout_params的view，就直接进行注册，不然就向下继续找
            if (layoutParams is ProLayoutParams) {
                if (layoutParams.featureIndex >= 0) {
                    featureLayoutMap[layoutParams.featureIndex] = ViewHelperHolder(child)
                } else if (layoutParams.adIndex >= 0) {
                    adLayoutMap[layoutParams.adIndex] = ViewHelperHolder(child)
                } else if (layoutParams.skuIndex >= 0) {
                    registerSkuLayout(child, layoutParams.skuIndex)
                } else {
                    collectLayouts(child)
                }
            } else {
                collectLayouts(child)
            }
        }
    }

    /**
     * The intent index wins when it is in range. Otherwise the result is the first item whose
     * pageNames contains fromPage, or -1 when fromPage is null, blank or unmatched.
     */
    private fun findDataIndex(
        datas: List<PageLayout>,
        vipBannerIndex: Int, // vip banner index
        fromPage: String?, // page name
    ): Int {
        if (vipBannerIndex in datas.indices) {
            return vipBannerIndex
        }
        fromPage ?: return -1
        if (fromPage.isNotBlank()) {
            datas.forEachIndexed { index, it ->
                it.pageNames.forEach {
                    if (it == fromPage) {
                        return index
                    }
                }
            }
        }
        return -1
    }

    /**
     * proListener is read at click time, so it may be assigned after inflation.
     */
    private fun bindRootClicks() {
        rootHolder?.let {
            it.setClickListenerAt(R.id.pro_close) {
                proListener?.onCloseClick(layoutFrom)
            }
            it.setClickListenerAt(R.id.pro_continue_layout) {
                proListener?.onContinueClick(layoutFrom)
            }
            it.setClickListenerAt(R.id.pro_terms) {
                proListener?.onTermsClick(layoutFrom)
            }
            it.setClickListenerAt(R.id.pro_policy) {
                proListener?.onPolicyClick(layoutFrom)
            }
            it.setClickListenerAt(R.id.pro_restore) {
                proListener?.onRestoreClick(layoutFrom)
            }
        }
    }

    /**
     * Each layout captures its own index, so skuClickListener gets the key and the sku index of
     * the tapped layout.
     */
    private fun registerSkuLayout(v: View, index: Int) {
        skuLayoutMap[index] = ViewHelperHolder(v).also {
            fun onSkuItemClick(key: String) {
                skuClickListener?.onItemClick(key, index)
            }
            it.setClickListenerAt(R.id.pro_sku_ad_layout) {
                onSkuItemClick("ad")
            }
            it.setClickListenerAt(R.id.pro_sku_month_layout) {
                onSkuItemClick("month")
            }
            it.setClickListenerAt(R.id.pro_sku_year_layout) {
                onSkuItemClick("year")
            }
            it.setClickListenerAt(R.id.pro_sku_onetime_layout) {
                onSkuItemClick("otp")
            }
        }
    }

    private fun bindCommentList() {
        rootHolder ?: return
        val commentList = proCommentList ?: return
        // Each ad slot is bound to the comment at the same index. Slots past the end of the list
        // stay as inflated. The title is wrapped in double quotes.
        adLayoutMap.forEach { (index, holder) ->
            if (index in commentList.indices) {
                val item = commentList[index]
                holder.itemView.setOnClickListener {
                    commentClickListener?.onItemClick(item, index)
                }
                holder.setTextRes(R.id.pro_comment_author, item.authorResId)
                holder.setText(
                    R.id.pro_comment_title,
                    "\"${holder.getString(item.contentResId)}\""
                )
            }
        }
    }

    private fun bindFeatureList(commentAlpha: Float) {
        rootHolder ?: return
        val featureList = proFeatureList ?: return
        featureLayoutMap.forEach { (index, holder) ->
            if (index in featureList.indices) {
                val item = featureList[index]
                holder.itemView.setOnClickListener {
                    featureClickListener?.onItemClick(item, index)
                }
                holder.setImageResourceAt(R.id.pro_feature_icon, item.rows)
                // commentAlpha scales the icon alpha; for example, 0.8 gives 204 of 255.
                holder.setImageAlphaAt(R.id.pro_feature_icon, (255 * commentAlpha).toInt())
                holder.setTextRes(R.id.pro_feature_title, item.gapX)
                holder.setTextRes(R.id.pro_feature_desc, item.gapY)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Order matters here. Layouts and rootHolder must exist before bindProPrices, which needs
        // rootHolder and binds only the registered sku layouts.
        collectLayouts(this)
        rootHolder = ViewHelperHolder(this)
        bindRootClicks()
        bindProPrices()
    }
}
