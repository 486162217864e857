package mediation.ad;

public final class R$styleable {
    /**
     * These array entries hold the same ids as the R$attr constants, and the index constants below
     * are positions in the array. For example, index 2 holds R$attr.radius.
     */
    public static final int[] BasicImageView = {2130969494, 2130969495, 2130969800, 2130969838, 2130969839};
    public static final int BasicImageView_leftBottomRadius = 0;
    public static final int BasicImageView_leftTopRadius = 1;
    public static final int BasicImageView_radius = 2;
    public static final int BasicImageView_rightBottomRadius = 3;
    public static final int BasicImageView_rightTopRadius = 4;
    /**
     * Same attribute order as BasicImageView, so the indices line up the same way.
     */
    public static final int[] RoundBgConstraintLayout = {2130969494, 2130969495, 2130969800, 2130969838, 2130969839};
    public static final int RoundBgConstraintLayout_leftBottomRadius = 0;
    public static final int RoundBgConstraintLayout_leftTopRadius = 1;
    public static final int RoundBgConstraintLayout_radius = 2;
    public static final int RoundBgConstraintLayout_rightBottomRadius = 3;
    public static final int RoundBgConstraintLayout_rightTopRadius = 4;

    private R$styleable() {
    }
}
