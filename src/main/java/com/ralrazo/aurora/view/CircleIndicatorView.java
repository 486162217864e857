package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import intent.ColorUtils;

/**
 * Page indicator made of one larger selected dot and smaller unselected dots, all centred
 * vertically.
 */
public class CircleIndicatorView extends View {

    public float selectedRadius = 7;
    public float normalRadius = 5;
    public float dotSpacing;
    public Paint selectedPaint = new Paint();
    public Paint normalPaint = new Paint();

    public float count;
    public int curIndex;


    public CircleIndicatorView(Context context) {
        super(context);
        initPaint(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context){
        dotSpacing = (float)context.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL);
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(ColorUtils.withAlpha(Color.WHITE, 60));
        normalPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for zero or one page.
        if (count > 1){
            // The selected radius is half the view height, and the other dots scale by
            // normalRadius / selectedRadius. For example, a 14 px tall view gives radii of 7 and
            // 5.
            float starX = getHeight() / 2f;//选中圆点半径
            float normalRadius = getHeight() / 2f * this.normalRadius / this.selectedRadius;
            float space = starX * 2 + normalRadius * 2 * (count - 1) + dotSpacing * (count - 1);
            float starY = getHeight() / 2f;
            float x = (getWidth() - space) / 2;
            for (int i = 0; i < count; i++) {
                float radius = curIndex == i ? starX : normalRadius;
                float newLeft = x + radius;//圆心位置
                float newTop = starY;
                canvas.drawCircle(newLeft, newTop, radius, curIndex == i ? selectedPaint : normalPaint);
                // Each step moves past the current dot's diameter plus dotSpacing, so dot spacing
                // depends on which dot is selected.
                x += radius * 2 + dotSpacing;
            }
        }
    }

    /**
     * Negative counts become 0. curIndex is not clamped, and an index outside 0..count-1 draws
     * every dot as unselected.
     */
    public void setCount(int count){
        this.count = count > 0 ? count : 0;
        invalidate();
    }

    public void setCurIndex(int index){
        this.curIndex = index;
        invalidate();
    }
}
