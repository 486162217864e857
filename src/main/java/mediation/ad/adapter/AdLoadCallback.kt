package mediation.ad.adapter

/**
 * Told by an adapter when its load fails, so the slot loader can try the next adapter.
 */
fun interface AdLoadCallback {
    fun onAdLoadFailed(adapter: IAdMediationAdapter)

    /**
     * A shown ad asks for a fresh one while it stays on screen.
     */
    fun onRefresh(adapter: IAdMediationAdapter) {
    }
}
