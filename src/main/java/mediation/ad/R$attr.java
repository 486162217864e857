package mediation.ad;

/**
 * Resource ids; the values must match the packaged resources.
 */
public final class R$attr {
    public static final int leftBottomRadius = 2130969494;
    public static final int leftTopRadius = 2130969495;
    public static final int radius = 2130969800;
    public static final int rightBottomRadius = 2130969838;
    public static final int rightTopRadius = 2130969839;

    private R$attr() {
    }
}
