package mediation.ad.adapter

/**
 * Told by an adapter when its load fails, so the slot loader can try the next adapter.
 */
fun interface AdLoadCallback {
    fun onAdLoadFailed(adapter: IAdMediationAdapter)
}
