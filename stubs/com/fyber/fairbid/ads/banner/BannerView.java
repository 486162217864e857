/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   a banner view. It loads no ad and tells its listener so. */
package com.fyber.fairbid.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final String placementId;
    private BannerListener listener;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(BannerOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(placementId, new BannerError("No ad: the FairBid SDK is not part of this build"));
            }
        });
    }
}
