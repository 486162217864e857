package com.lorberio.resimpl.skin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import intent.DensityUtils;

public class SkinImageParams {
    public int shape = -1;
    /**
     * Shape -1 and a transparent fill are the defaults when no setter is called.
     */
    public int solidColor = Color.TRANSPARENT;
    public int strokeColor;
    public int strokeWidth;
    public float[] cornerRadii;
    public boolean enabled = true;
    public Drawable drawable;
    public Drawable selectedDrawable;

    /** Size for the image request, used only when both are set. */
    public Integer width;
    public Integer height;
    public Drawable placeholder;
    public Drawable error;

    public Integer startColor;
    public Integer endColor;

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getEndColor() {
        return endColor;
    }

    public Integer getStartColor() {
        return startColor;
    }

    public int getShape() {
        return shape;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float[] getCornerRadii() {
        return cornerRadii;
    }

    /** The first corner's radius in px, or -1 when no radius is set. */
    public int getCornerRadius() {
        return cornerRadii == null || cornerRadii.length == 0 ? -1 : (int) cornerRadii[0];
    }


    public Drawable getDrawable() {
        return drawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public int getSolidColor() {
        return solidColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SkinImageParams setSolidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public SkinImageParams setStrokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

    public SkinImageParams setCornerRadiusDp(int dp) {
        setCornerRadiusPx(DensityUtils.dpToPxInt(dp));
        return this;
    }

    public SkinImageParams setCornerRadiiDp(float... dp) {
        // Always four slots. Fewer arguments leave the remaining radii at 0, and more than four
        // throw ArrayIndexOutOfBoundsException. For example, (8, 8) gives {8dp, 8dp, 0, 0} in px.
        float[] px = new float[4];
        for (int i = 0; i < dp.length; ++i) {
            px[i] = DensityUtils.dpToPx(dp[i]);
        }
        setCornerRadii(px);
        return this;
    }

    public SkinImageParams setCornerRadiusPx(int px) {
        // The same radius goes in all four slots. For example, 12 gives {12, 12, 12, 12}.
        this.cornerRadii = new float[]{px, px, px, px};
        return this;
    }

    public SkinImageParams setCornerRadii(float... px) {
        // The array reference itself is kept, so later writes to the caller's array change these
        // radii.
        this.cornerRadii = px;
        return this;
    }

    public SkinImageParams setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SkinImageParams setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
