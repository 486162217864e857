package mediation.ad.adapter

/**
 * Events of one ad adapter: the per-ad listener, the load listener and the global listener that
 * BannerAdLoader.setAdAdapterListener installs.
 */
interface AdAdapterListener {
    fun onError(message: String?)

    fun onAdClicked(adAdapter: IAdMediationAdapter?)

    fun onAdClosed(adAdapter: IAdMediationAdapter?)

    fun onAdShown(adAdapter: IAdMediationAdapter?)

    fun onAdLoaded(adAdapter: IAdMediationAdapter?)

    fun onAdImpression(adAdapter: IAdMediationAdapter?)

    fun onAdRequested(adAdapter: IAdMediationAdapter?) {
    }

    /**
     * Revenue of a paid ad: its value, format label, network and platform.
     */
    fun onPaidEvent(value: Double, format: String?, network: String?, platform: String?) {
    }
}
