package mediation.ad.adapter

import android.content.Context

class ApplovinNoRefreshMRECAdapter(context: Context, placement: String, networkName: String) :
    ApplovinMRECAdapter(context, placement, networkName) {

    override fun getAdType(): String = "lovin_media_norefresh_mrec"

    /**
     * Defers entirely to ApplovinMRECAdapter.load; only the ad type label differs.
     */
    override fun loadAd(context: Context, timeoutMillis: Int, listener: AdAdapterListener) {
        super.loadAd(context, timeoutMillis, listener)
    }
}
