package app.theme;

import o.g_2;

import q0.h_2;

/**
 * 形状相关的默认值
 */
public final class ClickableDefaults {

    /**
     * All shapes are static, so INSTANCE only serves callers of getEmptyShape.
     */
    public static final ClickableDefaults INSTANCE = new ClickableDefaults();

    public static final g_2 shape16 = o.h_2.e(h_2.h(16));

    public static final g_2 topRoundedShape16 = o.h_2.g(h_2.h(16), h_2.h(16), 0.0f, 0.0f, 12, null);

    public static final g_2 shape4 = o.h_2.e(h_2.h(4));

    public static final g_2 emptyShape = o.h_2.h();

    public g_2 getEmptyShape() {
        return emptyShape;
    }

}
