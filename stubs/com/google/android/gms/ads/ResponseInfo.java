/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here:
   the response of a load (which of the mediated adapters answered). */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public final class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public List<Object> getAdapterResponses() {
        return Collections.emptyList();
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
