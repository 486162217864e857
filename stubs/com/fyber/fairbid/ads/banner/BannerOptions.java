/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   the options of a banner request. */
package com.fyber.fairbid.ads.banner;

public class BannerOptions {
    private BannerSize size = BannerSize.SMART;

    public BannerOptions withSize(BannerSize size) {
        this.size = size;
        return this;
    }
}
