/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   a banner size. */
package com.fyber.fairbid.ads.banner;

public enum BannerSize {
    SMART,
    MREC
}
