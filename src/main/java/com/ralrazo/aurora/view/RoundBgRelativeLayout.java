package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrazo.aurora.R;

/**
 * RelativeLayout whose drawing is clipped to a rectangle with four independently rounded corners.
 */
public class RoundBgRelativeLayout extends RelativeLayout {
    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomLeft;
    public float radiusBottomRight;
    public float radius;
    public float viewWidth;
    public float viewHeight;

    public Path clipPath = new Path();

    public RoundBgRelativeLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RoundBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundBgRelativeLayout);

        // A nonzero uniform radius (index 2) sets all four corners. The per-corner attributes are
        // read only when it is 0.
        radius = typedArray.getDimension(2, 0f);

        if (radius == 0f) {
            radiusTopLeft = typedArray.getDimension(1, 0f);
            radiusTopRight = typedArray.getDimension(4, 0f);
            radiusBottomLeft = typedArray.getDimension(0, 0f);
            radiusBottomRight = typedArray.getDimension(3, 0f);
        } else {
            radiusTopLeft = radius;
            radiusTopRight = radius;
            radiusBottomLeft = radius;
            radiusBottomRight = radius;
        }

        typedArray.recycle();
        // Without a background a ViewGroup skips draw(), and with it the clip.
        setWillNotDraw(false);
    }

    // The clip is set before super.draw, so the background and the children are both rounded.
    @Override
    public void draw(Canvas canvas) {
        // Sizes come from onLayout, so no clip is applied before the first layout. Views narrower
        // than 12px or no taller than 12px are also drawn unclipped.
        if (viewWidth >= 12 && viewHeight > 12) {
            // The path is reused across frames. rewind clears it but keeps its allocated storage.
            clipPath.rewind();
            clipPath.moveTo(radiusTopLeft, 0f);
            clipPath.lineTo(viewWidth - radiusTopRight, 0f);
            // Each corner is a quadratic curve with the sharp corner as its control point, not a
            // circular arc.
            clipPath.quadTo(viewWidth, 0f, viewWidth, radiusTopRight);
            clipPath.lineTo(viewWidth, viewHeight - radiusBottomRight);
            clipPath.quadTo(viewWidth, viewHeight, viewWidth - radiusBottomRight, viewHeight);
            clipPath.lineTo(radiusBottomLeft, viewHeight);
            clipPath.quadTo(0f, viewHeight, 0f, viewHeight - radiusBottomLeft);
            clipPath.lineTo(0f, radiusTopLeft);
            clipPath.quadTo(0f, 0f, radiusTopLeft, 0f);
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached here because draw reads these fields instead of querying the size.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
