package com.smaato.sdk.adapters.admob;

import com.google.android.gms.ads.AdError;

/**
 * AdMob errors raised by the Smaato adapter itself, in the same "com.smaato.android.sdk" domain as
 * the mapped Smaato errors.
 */
public final class SMAAdError {

    private SMAAdError() {
    }

    /** An invalid-request error (code 1) with the given message. */
    public static AdError createInvalidRequestError(String message) {
        return new AdError(1, message, "com.smaato.android.sdk");
    }
}
