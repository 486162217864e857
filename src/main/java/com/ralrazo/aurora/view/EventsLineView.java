package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a vertical dashed line down the horizontal centre. Its dashes take a diagonal gradient
 * once both the size and a colour are known.
 */
public class EventsLineView extends View {
    public final Paint paint = new Paint();

    public LinearGradient gradient;
    public int startColor = 0;
    public int endColor = 0;

    public final RectF rect = new RectF();
    public final Path path = new Path();

    public EventsLineView(Context context) {
        this(context, null);
        initPaint(context, null);
    }

    public EventsLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint(context, attrs);
    }

    public EventsLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    public final void updateShader() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The shader is built only once: after measuring gives a non-zero size and at least one
        // colour is non-zero. Later size changes keep the first gradient. With both colours 0, the
        // line stays plain white.
        if (width > 0 && height > 0
                && gradient == null
                && (startColor != 0 || endColor != 0)
        ) {
            gradient = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);

            // The stroke is as wide as the view, so the line fills it across. Example: width 4px
            // gives 8px dashes and 8px gaps, offset by a phase of 1.
            float strokeWidth = width;
            paint.setStrokeWidth(strokeWidth);
            paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 2, strokeWidth * 2}, 1));
        }
    }

    public final void initPaint(Context context, AttributeSet attrs) {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        rect.set(0, 0, width, height);

        // The path is drawn into an offscreen layer bounded to the view's measured size.
        int layer = canvas.saveLayer(rect, null);

        path.rewind();
        path.moveTo(width / 2.0f, 0.0f);
        path.lineTo(width / 2.0f, height);
        canvas.drawPath(path, paint);

        canvas.restoreToCount(layer);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The shader runs after measuring because it needs the measured width and height.
        updateShader();
    }
}
