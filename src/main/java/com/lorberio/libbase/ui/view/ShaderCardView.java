package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorberio.libbase.R;

import intent.DensityUtils;

/**
 * 投影布局（光影布局）
 */
public class ShaderCardView extends FrameLayout {

    public final RectF bubbleRect = new RectF();

    /* 气泡背景画笔 */
    public final Paint bubblePaint = new Paint();
    /* 气泡背景颜色 */
    public int bubbleBg = Color.WHITE;
    /* 气泡背景自定义圆角 */
    public int bubbleRadius = DensityUtils.dp(8);
    /* 投影阴影 */
    public int shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor;
    public final Paint shadowPaint = new Paint();

    /* 图层在阴影半径之外额外扩展的边距 */
    public int padding = DensityUtils.dp(2);


    public ShaderCardView(Context context) {
        this(context, null);
    }

    public ShaderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void drawBubble(Canvas canvas, int width, int height) {
        // 用阴影画笔绘制圆角背景
        bubbleRect.set(0, 0, width, height);
        // Fill and shadow both come from shadowPaint, so one call paints the rounded background
        // and its shadow layer in the same color; bubblePaint is not used here.
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, shadowPaint);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Defaults are set before the attributes are read because each getter below uses the
        // current value as its fallback.
        this.shadowRadius = DensityUtils.dp(10);
        this.shadowOffsetX = DensityUtils.dp(2);
        this.shadowOffsetY = DensityUtils.dp(4);
        this.shadowColor = Color.parseColor("#1A000000");

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShaderCardView);
            this.bubbleBg = ta.getColor(R.styleable.ShaderCardView_bubbleBg, bubbleBg);
            this.bubbleRadius = ta.getDimensionPixelOffset(R.styleable.ShaderCardView_bubbleRadius, bubbleRadius);
            this.shadowColor = ta.getColor(R.styleable.ShaderCardView_bubbleShaderColor, shadowColor);
            this.shadowRadius = ta.getDimensionPixelOffset(R.styleable.ShaderCardView_bubbleShaderEffect, shadowRadius);
            this.shadowOffsetX = ta.getDimensionPixelOffset(R.styleable.ShaderCardView_bubbleShaderOffsetX, shadowOffsetX);
            this.shadowOffsetY = ta.getDimensionPixelOffset(R.styleable.ShaderCardView_bubbleShaderOffsetY, shadowOffsetY);
            ta.recycle();
        }

        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(bubbleBg);
        bubblePaint.setStyle(Paint.Style.FILL);

        shadowPaint.setAntiAlias(true);
        // The shadow paint takes the background color so the rect drawn with it matches the bubble
        // fill.
        shadowPaint.setColor(bubbleBg);
        shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // The layer reaches shadowRadius + padding past each edge so the blur and offset are not
        // cut off by the layer bounds; with defaults that is 10dp + 2dp = 12dp per side.
        int halfSize = shadowRadius + padding;
        int saveCount = canvas.saveLayer(-halfSize, -halfSize, width + halfSize, height + halfSize, null);
        drawBubble(canvas, width, height);
        canvas.restoreToCount(saveCount);
        // Children draw after the layer is restored, so they sit on top of the bubble.
        super.dispatchDraw(canvas);
    }

    /**
     * Both paints are updated so fill and shadow color stay equal.
     */
    public void setBubbleBg(int bubbleBg) {
        bubblePaint.setColor(bubbleBg);
        shadowPaint.setColor(bubbleBg);
        postInvalidate();
    }

    public void setBubbleRadius(int radius) {
        this.bubbleRadius = radius;
    }
}
