/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   the listener of a banner. */
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onClick(String placementId);

    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onRequestStart(String placementId, String requestId);
}
