package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.R;

import intent.ColorUtils;
import intent.DensityUtils;

/**
 * Draws one rectangle with two paints, each able to carry its own shadow layer. The fill colour
 * defaults to transparent.
 */
public class ShaderView extends View {
    public int shaderColor;
    public int shaderColor1;

    public int shadowRadius;
    public int shadowRadius1;

    public int shadowDx;
    public int shadowDx1;
    public int shadowDy;
    public int shadowDy1;

    public float cornerRadius;
    public float cornerTopLeft;
    public float cornerTopRight;
    public float cornerBottomLeft;
    public float cornerBottomRight;

    public int shadeLeft;
    public int shadeTop;
    public int shadeWidth;
    public int shadeHeight;


    public final Paint shadowPaint = new Paint();
    public final Paint shadowPaint1 = new Paint();
    public final RectF shadeRect = new RectF();
    public final Path shadePath = new Path();

    public ShaderView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // On older hardware-accelerated renderers, shadow layers on shapes other than text are
        // drawn only in software. That is why this view renders into a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Defaults are a 30dp blur and an offset of 2dp right and 4dp up (negative dy). The colour
        // is black passed through ColorUtils.withAlpha with 15.
        shadowRadius = DensityUtils.dp(30);
        shadowDx = DensityUtils.dp(2);
        shadowDy = -DensityUtils.dp(4);
        shaderColor = ColorUtils.withAlpha(Color.BLACK, 15);
        int shadowColor = Color.TRANSPARENT;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderView);
            // A value of -1 for width or height means "use the measured size" and is resolved in
            // onMeasure.
            shadeWidth = a.getDimensionPixelOffset(17, 0);
            shadeHeight = a.getDimensionPixelOffset(11, 0);
            cornerRadius = a.getDimensionPixelOffset(14, 0);

            shadowRadius = a.getDimensionPixelOffset(10, shadowRadius);
            shadowDx = a.getDimensionPixelOffset(12, shadowDx);
            shadowDy = a.getDimensionPixelOffset(13, shadowDy);

            // The second shadow keeps radius 0 unless the attribute is set. setShadowLayer with
            // radius 0 removes the layer, so by default shadowPaint1 casts nothing.
            shadowRadius1 = a.getDimensionPixelOffset(5, shadowRadius1);
            shadowDx1 = a.getDimensionPixelOffset(6, shadowDx1);
            shadowDy1 = a.getDimensionPixelOffset(7, shadowDy1);


            shadeLeft = a.getDimensionPixelOffset(15, shadeLeft);
            shadeTop = a.getDimensionPixelOffset(16, shadeTop);

            cornerTopLeft = a.getDimensionPixelOffset(1, 0);
            cornerTopRight = a.getDimensionPixelOffset(3, 0);
            cornerBottomLeft = a.getDimensionPixelOffset(0, 0);
            cornerBottomRight = a.getDimensionPixelOffset(2, 0);

            shaderColor = a.getColor(8, shaderColor);
            // Outside the layout editor, the skin attribute named at index 9 is looked up, with
            // the colour read above passed as the default.
            if (!isInEditMode()) {
                shaderColor = SkinHelper.getColorAttrOrDefault(context, a.getString(9), shaderColor);
            }

            shaderColor1 = a.getColor(4, shaderColor1);

            shadowColor = a.getColor(18, 0);
            String key = a.getString(19);
            if (!isInEditMode()) {
                shadowColor = SkinHelper.getColorAttrOrDefault(context, key, shadowColor);
            }

            a.recycle();
        }

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shaderColor);

        shadowPaint1.setAntiAlias(true);
        shadowPaint1.setColor(shadowColor);
        shadowPaint1.setShadowLayer(shadowRadius1, shadowDx1, shadowDy1, shaderColor1);
    }

    /**
     * Returns the shared shadeRect, which onDraw also overwrites. Callers that keep it must copy
     * it.
     */
    public RectF getShadeBord() {
        shadeRect.set(shadeLeft, shadeTop, (shadeLeft + shadeWidth), (shadeTop + shadeHeight));
        return shadeRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int right = shadeLeft + shadeWidth;
        int bottom = shadeTop + shadeHeight;

        // Example: left 10, top 20, width 100 and height 50 give the rect (10,20)-(110,70).
        shadeRect.set(shadeLeft, shadeTop, right, bottom);

        // A positive uniform radius takes precedence. Per-corner radii apply only when it is 0 or
        // negative.
        if (cornerRadius > 0) {
            canvas.drawRoundRect(shadeRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(shadeRect, cornerRadius, cornerRadius, shadowPaint1);
            return;
        }

        // Per-corner radii: build the rounded outline manually
        shadePath.rewind();
        shadePath.moveTo(shadeLeft + cornerTopLeft, shadeTop);
        shadePath.lineTo(right - cornerTopRight, shadeTop);
        shadePath.quadTo(right, shadeTop, right, shadeTop + cornerTopRight);
        shadePath.lineTo(right, bottom - cornerBottomRight);
        shadePath.quadTo(right, bottom, right - cornerBottomRight, bottom);
        shadePath.lineTo(shadeLeft + cornerBottomLeft, bottom);
        shadePath.quadTo(shadeLeft, bottom, shadeLeft, bottom - cornerBottomLeft);
        shadePath.lineTo(shadeLeft, shadeTop + cornerTopLeft);
        shadePath.quadTo(shadeLeft, shadeTop, shadeLeft + cornerTopLeft, shadeTop);
        canvas.drawPath(shadePath, shadowPaint);
        canvas.drawPath(shadePath, shadowPaint1);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The -1 is replaced on the first measure only. After that the stored size is fixed and
        // later size changes are not followed.
        if (shadeWidth == -1) {
            shadeWidth = getMeasuredWidth();
        }
        if (shadeHeight == -1) {
            shadeHeight = getMeasuredHeight();
        }
    }

    public void setRound(float round) {
        cornerRadius = round;
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }

    public void setShaderColor(int color) {
        shaderColor = color;
        // Only the paint is updated here; no redraw is requested.
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shaderColor);
    }

    public void setShaderColor1(int color) {
        shaderColor1 = color;
        shadowPaint1.setShadowLayer(shadowRadius1, shadowDx1, shadowDy1, shaderColor1);
    }

    public void setShaderHeight(int height) {
        shadeHeight = height; invalidate();
    }

    public void setShaderTop(int top) {
        shadeTop = top; invalidate();
    }
}
