package mediation.ad;

/**
 * String resource id; the value must match the packaged resources.
 */
public final class R$string {
    public static final int app_name = 2131951683;

    private R$string() {
    }
}
