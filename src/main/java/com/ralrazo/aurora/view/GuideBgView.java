package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrazo.aurora.R;

import intent.DensityUtils;

/**
 * Dim overlay with a transparent rounded-rect hole at the highlight position.
 */
public class GuideBgView extends View {
    public int highlightHeight = DensityUtils.dpToPx(56);
    public int highlightWidth = DensityUtils.dpToPx(56);

    public int highlightLeft;
    public int highlightTop;

    public final Paint bgPaint = new Paint();
    public final Paint clearPaint = new Paint();

    public final RectF bgRect = new RectF();
    public final RectF highlightRect = new RectF();

    public float cornerRadius = DensityUtils.dpToPx(8);

    public GuideBgView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public GuideBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public GuideBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuideBgView);
        // The default is black at B3 alpha, about 70% opaque. Styleable indexes: 0 colour, 1
        // corner radius, 2 highlight height. The width has no attribute and is set only through
        // its setter.
        int bgColor = typedArray.getColor(0, Color.parseColor("#B3000000"));
        this.highlightHeight = typedArray.getDimensionPixelOffset(2, this.highlightHeight);
        this.cornerRadius = typedArray.getDimension(1, this.cornerRadius);
        typedArray.recycle();

        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setAlpha(0);
        // CLEAR wipes the pixels it covers, which turns the highlight area transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bgRect.set(0, 0, getWidth(), getHeight());
        // The offscreen layer means CLEAR erases only the overlay's own fill, not what the parent
        // drew underneath.
        int layerCount = canvas.saveLayer(bgRect, null);

        canvas.drawRect(bgRect, bgPaint);

        // The highlight position is in this view's coordinates. The rect spans
        // highlightLeft..highlightLeft+highlightWidth, and the same for top and height.
        highlightRect.set(highlightLeft,
                highlightTop,
                highlightLeft + highlightWidth,
                highlightTop + highlightHeight);
        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);

        canvas.restoreToCount(layerCount);
    }

    /**
     * None of these setters invalidates, so a change shows only after the next redraw.
     */
    public void setHighlightHeight(int h) {
        this.highlightHeight = h;
    }

    public void setHighlightLefT(int l) {
        this.highlightLeft = l;
    }

    public void setHighlightTop(int t) {
        this.highlightTop = t;
    }

    public void setHighlightWidth(int w) {
        this.highlightWidth = w;
    }
}
