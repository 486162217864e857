/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   a loaded ad. None is ever loaded here. */
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    MaxAdFormat getFormat();

    String getNetworkName();
}
