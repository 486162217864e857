package mediation.ad;

/**
 * Resource ids for colors; the names are kept as they stand and the values must match the packaged
 * resources.
 */
public final class R$color {
    public static final int black = 2131099684;
    public static final int black_01alpha = 2131099685;
    public static final int black_04alpha = 2131099686;
    public static final int black_06alpha = 2131099687;
    public static final int black_08alpha = 2131099688;
    public static final int black_10alpha = 2131099689;
    public static final int black_12alpha = 2131099691;
    public static final int black_15alpha = 2131099694;
    public static final int black_20alpha = 2131099700;
    public static final int black_38alpha = 2131099719;
    public static final int black_50alpha = 2131099733;
    public static final int black_54alpha = 2131099737;
    public static final int black_70alpha = 2131099755;
    public static final int black_80alpha = 2131099766;
    public static final int black_87alpha = 2131099773;
    public static final int black_92alpha = 2131099779;
    public static final int transparent = 2131100997;
    public static final int white = 2131101004;
    public static final int white_01alpha = 2131101005;
    public static final int white_04alpha = 2131101006;
    public static final int white_06alpha = 2131101007;
    public static final int white_08alpha = 2131101008;
    public static final int white_10alpha = 2131101009;
    public static final int white_20alpha = 2131101020;
    public static final int white_38alpha = 2131101039;
    public static final int white_50alpha = 2131101053;
    public static final int white_54alpha = 2131101057;
    public static final int white_70alpha = 2131101075;
    public static final int white_80alpha = 2131101086;
    public static final int white_87alpha = 2131101093;
    public static final int white_92alpha = 2131101099;

    private R$color() {
    }
}
