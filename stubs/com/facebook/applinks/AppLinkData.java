/* Stand-in for the Facebook App Links SDK (com.facebook.android:facebook-applinks), which is not served here:
   the deferred deep link of an install. There is none here: the handler is told null. */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
