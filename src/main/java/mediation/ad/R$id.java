package mediation.ad;

/**
 * View ids used by the layouts; the values must match the packaged resources.
 */
public final class R$id {
    public static final int ad_cta_text = 2131361878;
    public static final int ad_flag = 2131361879;
    public static final int ad_icon_image = 2131361880;
    public static final int ad_subtitle_text = 2131361881;
    public static final int ad_title = 2131361882;
    public static final int btn_admob = 2131362109;
    public static final int btn_applovin = 2131362110;
    public static final int btn_fairbid = 2131362111;
    public static final int cl_title = 2131362248;
    public static final int v_bg = 2131365001;

    private R$id() {
    }
}
