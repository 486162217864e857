/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   the listener told of an ad's revenue. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
