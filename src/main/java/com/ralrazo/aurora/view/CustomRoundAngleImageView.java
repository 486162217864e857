package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import calendar.agenda.calendarplanner.agendaplanner.R;

/**
 * Image view that clips its content and an optional placeholder fill to a rounded rectangle inside
 * the padding. When an original size is set, its measured height follows that aspect ratio.
 */
public class CustomRoundAngleImageView extends AppCompatImageView {
    public float cornerRadius;
    public float[] cornerRadii;
    public Path clipPath;
    public RectF contentRect = new RectF();

    public int originalWidth;
    public int originalHeight;
    public int maxHeight;
    public boolean useInit;

    public boolean drawBgColor;
    public int bgColor;

    public CustomRoundAngleImageView(Context context) {
        // Each constructor in the chain calls initAttrs again, so initAttrs must be safe to
        // repeat; each call replaces the radii array and the path.
        this(context, null);
        initAttrs(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(context, attrs);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;

        // The radii array holds an x,y pair for each of the four corners, so all 8 entries get the
        // same radius.
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = cornerRadius;
        }
        postInvalidate();
    }

    /**
     * The array is stored by reference and later passed to Path.addRoundRect, which needs at least
     * 8 values.
     */
    public void setCornerRadius(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
        postInvalidate();
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        bgColor = ContextCompat.getColor(context, R.color.color_33D5D5D5);
        cornerRadii = new float[8];
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.ralrazo.aurora.R.styleable.CustomRoundAngleImageView);
        // Index 0 is the first attribute of the styleable. The default of 0 gives square corners.
        cornerRadius = typedArray.getDimensionPixelOffset(0, 0);
        typedArray.recycle();

        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = cornerRadius;
        }

        clipPath = new Path();
    }

    public void clipToRoundRect(Canvas canvas) {
        contentRect.set(getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());

        // rewind empties the path but keeps its storage, so every frame reuses one Path.
        clipPath.rewind();
        clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);
        // The clip is set before super.onDraw, so the drawable and the fill below are both cut to
        // the rounded shape.
        canvas.clipPath(clipPath);

        if (drawBgColor) {
            // The fill shows only as a placeholder while no drawable is set.
            if (getDrawable() == null) {
                canvas.drawColor(bgColor);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        clipToRoundRect(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (originalWidth > 0 && originalHeight > 0) {
            // useInit reports the stored size as is and ignores the parent's constraints.
            if (useInit) {
                setMeasuredDimension(originalWidth, originalHeight);
                return;
            }

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Example: original 400x300 and width 200 give ratio 0.75 and height 150. With
            // maxHeight 100, width becomes 200*100/150 = 133 and height 100, so the ratio is kept.
            float ratio = originalHeight / (float) originalWidth;

            // With a zero width spec, the spec's height is used unchanged.
            if (width > 0) {
                height = (int) (width * ratio);
            }

            if (maxHeight > 0 && height > maxHeight) {
                width = (int) (width * maxHeight / (float) height);
                height = maxHeight;
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }


    public void setDrawBgColor(boolean drawBgColor) {
        this.drawBgColor = drawBgColor;
    }

    public void setShowMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setUseInit(boolean useInit) {
        this.useInit = useInit;
    }
}
