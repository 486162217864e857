/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   the error of a banner load. */
package com.fyber.fairbid.ads.banner;

public final class BannerError {
    private final String message;

    public BannerError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
