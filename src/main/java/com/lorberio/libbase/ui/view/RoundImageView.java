package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorberio.libbase.R;

public class RoundImageView extends AppCompatImageView {

    public float[] cornerRadii;
    public float cornerRadius;
    public final RectF rect = new RectF();
    public Path clipPath;
    public boolean useInit;
    public int bgColor;
    public boolean drawBgColor;
    public int originalWidth, originalHeight, viewMaxWidth, viewMaxHeight;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        bgColor = Color.parseColor("#33D5D5D5");
        cornerRadii = new float[8];
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A non-zero uniform cornerRadius overrides the per-corner attributes.
        cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_cornerRadius, 0);
        if (cornerRadius != 0) {
            for (int i = 0; i < 8; i++) {
                cornerRadii[i] = cornerRadius;
            }
        } else {
            float leftTopRadius = typedArray.getDimension(R.styleable.RoundImageView_leftTopRadius, 0);
            float rightTopRadius = typedArray.getDimension(R.styleable.RoundImageView_rightTopRadius, 0);
            float rightBottomRadius = typedArray.getDimension(R.styleable.RoundImageView_rightBottomRadius, 0);
            float leftBottomRadius = typedArray.getDimension(R.styleable.RoundImageView_leftBottomRadius, 0);
            // Path.addRoundRect reads radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Indices 4 to 5 hold rightBottomRadius here and 6 to 7 hold
            // leftBottomRadius.
            cornerRadii[0] = leftTopRadius;
            cornerRadii[1] = leftTopRadius;
            cornerRadii[2] = rightTopRadius;
            cornerRadii[3] = rightTopRadius;
            cornerRadii[4] = rightBottomRadius;
            cornerRadii[5] = rightBottomRadius;
            cornerRadii[6] = leftBottomRadius;
            cornerRadii[7] = leftBottomRadius;
        }
        viewMaxHeight = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_viewMaxHeight, viewMaxHeight);
        typedArray.recycle();
        clipPath = new Path();
    }

    public void clipCanvas(Canvas canvas) {
        // The clip follows the padded content area, so padding stays outside the rounded shape.
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.rewind();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The placeholder tint is drawn only when enabled and no drawable is set. It is drawn
        // inside the clip, so it takes the rounded shape.
        if (drawBgColor && getDrawable() == null) {
            canvas.drawColor(bgColor);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip is applied before super draws, so the image itself is clipped.
        clipCanvas(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A known original size makes the view keep its aspect ratio. For example, 400x300 at
        // width 200 gives height 150.
        if (originalWidth > 0 && originalHeight > 0) {
            if (useInit) {
                setMeasuredDimension(originalWidth, originalHeight);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                float scale = ((float) originalHeight) / originalWidth;
                if (width > 0) {
                    height = (int) (width * scale);
                }
                // Shrinking to the max height keeps the ratio. For example, 200x400 with max 300
                // becomes 150x300.
                if (viewMaxHeight > 0 && height > viewMaxHeight) {
                    width = (int) ((width * viewMaxHeight) / (float) height);
                    height = viewMaxHeight;
                }
                setMeasuredDimension(width, height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean isChange = false;
        // viewMaxWidth acts as a minimum width here. Narrower views are scaled up to it while
        // keeping their ratio. It takes priority over viewMaxHeight.
        if (viewMaxWidth > 0) {
            if (width > 0 && height > 0) {
                isChange = true;
                if (width < viewMaxWidth) {
                    height = (int) ((height * viewMaxWidth) / (float) width);
                    width = viewMaxWidth;
                }
            }
        } else {
            if (viewMaxHeight > 0) {
                if (width > 0 && height > 0) {
                    isChange = true;
                    if (height > viewMaxHeight) {
                        width = (int) ((width * viewMaxHeight) / (float) height);
                        height = viewMaxHeight;
                    }
                }
            }
        }
        if (isChange) {
            setMeasuredDimension(width, height);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        for (int i = 0; i < 8; i++) {
            this.cornerRadii[i] = this.cornerRadius;
        }
        postInvalidate();
    }

    public void setCornerRadii(float[] cornerRadii) {
        // The array is stored as given. Later setCornerRadius calls write into it, and it should
        // hold 8 values for addRoundRect.
        this.cornerRadii = cornerRadii;
    }

    public void setUseInit(boolean use) {
        this.useInit = use;
    }

    public void setDrawBgColor(boolean drawBgColor) {
        this.drawBgColor = drawBgColor;
    }

    public void setShowMaxHeight(int showMaxHeight) {
        // Max width and max height exclude each other. Setting one clears the other.
        this.viewMaxWidth = 0;
        if (this.viewMaxHeight != showMaxHeight) {
            this.viewMaxHeight = showMaxHeight;
            requestLayout();
        }
        postInvalidate();
    }

    public void setShowMaxWidth(int showMaxWidth) {
        this.viewMaxHeight = 0;
        if (this.viewMaxWidth != showMaxWidth) {
            this.viewMaxWidth = showMaxWidth;
            requestLayout();
        }
        postInvalidate();
    }
}
