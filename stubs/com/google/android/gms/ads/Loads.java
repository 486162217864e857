/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here:
   the main-thread hand-off of the answers. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers of this stand-in reach the caller later, on the main thread, as the SDK's do. */
public final class Loads {
    private Loads() {
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
