package mediation.ad.adapter;

/**
 * Whether the Digital Turbine (FairBid) SDK, which serves the dt_* ad keys, is in the app.
 */
public final class DtSupport {
    private DtSupport() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("com.fyber.fairbid.ads.banner.BannerView");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
