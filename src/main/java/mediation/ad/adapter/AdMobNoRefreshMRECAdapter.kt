package mediation.ad.adapter

import android.content.Context

class AdMobNoRefreshMRECAdapter(
    context: Context,
    placement: String,
    networkName: String,
    adKey: String
) : AdMobMRECAdapter(context, placement, networkName, adKey) {

    override fun getAdType(): String = "adm_media_norefresh_mrec"

    /**
     * Adds nothing to the parent load; only the ad type label differs.
     */
    override fun loadAd(context: Context, timeoutMillis: Int, listener: AdAdapterListener) {
        // 调用父类的load方法
        super.loadAd(context, timeoutMillis, listener)
    }
}
