package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import intent.ColorUtils;

/**
 * Row of equal-width segments separated by a gap. The segment at curIndex is solid white and the
 * others are faded white.
 */
public class LineIndicatorView extends View {
    public float count;
    public int curIndex;

    public float gap;
    public Paint selectedPaint = new Paint();
    public Paint unselectedPaint = new Paint();

    public RectF rect = new RectF();

    public LineIndicatorView(Context context) {
        super(context);
        initPaints(context);
    }

    public LineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public LineIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        gap = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);

        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL);

        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setColor(ColorUtils.withAlpha(Color.WHITE, 60));
        unselectedPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With zero or one item, nothing is drawn.
        if (count > 1) {
            // Example: width 100, gap 2 and count 3 give item width (100-4)/3 = 32, with lefts at
            // 0, 34 and 68.
            float itemWidth = (getWidth() - gap * (count - 1)) / count;
            float itemHeight = getHeight();

            float left, right, top, bottom;
            for (int i = 0; i < count; i++) {
                left = itemWidth * i + gap * i;
                right = left + itemWidth;
                top = 0;
                bottom = itemHeight;

                rect.set(left, top, right, bottom);
                // A curIndex outside 0..count-1 leaves every segment unselected.
                canvas.drawRect(rect, curIndex == i ? selectedPaint: unselectedPaint);
            }
        }
    }

    public void setCount(int count) {
        // Negative counts are clamped to 0.
        this.count = Math.max(count, 0);
        invalidate();
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        invalidate();
    }
}
