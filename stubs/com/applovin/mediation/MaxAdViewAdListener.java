/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   the listener of a banner or MREC view. */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
