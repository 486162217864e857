package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Drawable scaled to fill the content width, then pinned to the bottom or the top instead of the
 * default ImageView layout.
 */
public class ImageViewTopOrBottom extends AppCompatImageView {
    public final Matrix matrix = new Matrix();
    // 默认底部对齐
    public boolean alignBottom = true;

    public ImageViewTopOrBottom(Context context) {
        super(context);
        init();
    }

    public ImageViewTopOrBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewTopOrBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void updateMatrix() {
        try {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int width = getWidth();
                int height = getHeight();
                // Before layout the size is zero, and the previous matrix is kept.
                if (width <= 0 || height <= 0) {
                    return;
                }
                // 去除 padding 部分
                int wd = width - getPaddingLeft() - getPaddingRight();
                int hd = height - getPaddingTop() - getPaddingBottom();

                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                // 以宽度放大比例为标准
                float scale = wd / (float) drawableWidth;
                float dy = hd - scale * drawableHeight;
                matrix.setScale(scale, scale);
                // When top-aligned, only the scale is applied, so the image starts at the origin
                // and any overflow is cut at the bottom.
                if (alignBottom) {
                    //  底部对齐
                    matrix.postTranslate(0, dy);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 不调用父类方法,表示不采用默认绘制规则
        Drawable drawable = getDrawable();
        if (drawable != null) {
            updateMatrix();

            canvas.save();
            // 使用自定义的matrix渲染
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 设置垂直部分的重力
     *
     * @param bottom true 表示底部对齐,false表示顶部对齐
     */
    public void setGravity(Boolean bottom) {
        // The Boolean is unboxed here, so null is not accepted.
        alignBottom = bottom;
        invalidate();
    }
}
