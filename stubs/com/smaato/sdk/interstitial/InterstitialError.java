/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   the kinds of interstitial error. */
package com.smaato.sdk.interstitial;

public enum InterstitialError {
    NO_AD_AVAILABLE,
    INVALID_REQUEST,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    AD_UNLOADED
}
