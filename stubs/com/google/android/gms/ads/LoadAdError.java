/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here:
   the error a failed load reports. Every load here fails with NO_FILL. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Code of a load that returned no ad. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load of this stand-in reports. */
    static LoadAdError noAd() {
        return new LoadAdError(NO_FILL, "No ad: the Google Mobile Ads SDK is not part of this build", UNDEFINED_DOMAIN);
    }
}
