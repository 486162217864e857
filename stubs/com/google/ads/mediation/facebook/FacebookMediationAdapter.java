/* Stand-in for the Meta Audience Network mediation adapter of AdMob (com.google.ads.mediation:facebook), which
   is not served here: the app only compares its class name with the adapter that answered a load. */
package com.google.ads.mediation.facebook;

public final class FacebookMediationAdapter {
    private FacebookMediationAdapter() {
    }
}
