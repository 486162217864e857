package mediation.ad;

/**
 * Resource ids for drawables; the values must match the packaged resources.
 */
public final class R$drawable {
    public static final int ad_shape_cta_bg = 2131230841;
    public static final int ad_shape_own_ad_cta_bg = 2131230842;
    public static final int ico_ad = 2131231312;
    public static final int shape_round_corner_solide = 2131231924;
    public static final int star_normal = 2131232015;
    public static final int star_select = 2131232016;

    private R$drawable() {
    }
}
