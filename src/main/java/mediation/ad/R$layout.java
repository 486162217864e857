package mediation.ad;

/**
 * Layout resource ids; the values must match the packaged resources.
 */
public final class R$layout {
    public static final int ad_activity_debug = 2131558505;
    public static final int default_banner_ad = 2131558594;

    private R$layout() {
    }
}
