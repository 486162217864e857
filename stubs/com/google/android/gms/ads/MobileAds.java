/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here:
   the SDK entry. Initialisation reports one adapter, the SDK itself, as not ready. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus sdk = new AdapterStatus() {
            @Override
            public AdapterStatus.State getInitializationState() {
                return AdapterStatus.State.NOT_READY;
            }

            @Override
            public String getDescription() {
                return "The Google Mobile Ads SDK is not part of this build";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        Map<String, AdapterStatus> statusMap = Collections.singletonMap(MobileAds.class.getName(), sdk);
        InitializationStatus status = () -> statusMap;
        if (listener != null) {
            Loads.later(() -> listener.onInitializationComplete(status));
        }
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * Only stores the flag, and nothing here reads it back. The SDK uses it to mute ad audio, but
     * no ad ever plays in this stub.
     */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /**
     * Opens no inspector. The listener is told at once, on the main thread, with an error, where
     * the SDK first shows the inspector.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Loads.later(() -> listener.onAdInspectorClosed(
                new AdInspectorError(0, "The ad inspector is not part of this build", AdError.UNDEFINED_DOMAIN)));
    }
}
