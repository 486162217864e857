package mediation.ad.adapter

import android.content.Context

class BannerOneAdapter(context: Context?, mediationPlacement: String?, networkName: String?, adUnitId: String?) :
    AdmobBannerAdapter(context, mediationPlacement, networkName, adUnitId) {

    override fun getAdType(): String = "adm_media_banner_one"

    override fun loadAd(context: Context, timeout: Int, listener: AdAdapterListener) {
        // The key is network name + ad type. The flag is set before super.loadAd, so it is already
        // true if the load fails synchronously.
        BannerAdLoader.bannerLoadStartedMap[getNetworkName() + getAdType()] = true
        super.loadAd(context, timeout, listener)
    }
}
