package mediation.ad.adapter;

/**
 * Whether the AppLovin MAX SDK, which serves the lovin_* ad keys, is in the app.
 */
public final class MopubSupport {
    private MopubSupport() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("com.applovin.mediation.ads.MaxAdView");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
