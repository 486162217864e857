package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.manager.BillingManager;

import intent.DensityUtils;

/**
 * Colour swatch, drawn as a circle when drawCircle is set and as a rounded rect otherwise. A color
 * of 0 is drawn with icons instead of a fill.
 */
public class CircleView extends View {
    public Paint fillPaint;
    public Paint whitePaint;
    public Paint strokePaint;
    public Paint blackStrokePaint;
    public Paint borderPaint;
    public Paint innerPaint;
    public Rect drawRect = new Rect();
    public RectF drawRectF = new RectF();

    public int largeGap;
    public int mediumGap;
    public int smallGap;
    public int color;
    public int selectGap;
    public int corner;
    public int bgColor;
    public int iconWidth;
    public int iconHeight;
    public int proInset = DensityUtils.dpToPx(8);
    public Rect proBounds = new Rect();
    public Drawable currentIcon;
    public Drawable doneIcon;
    public Drawable noneIcon;
    public Drawable extraIcon;
    public Drawable doneIconDark;
    public Drawable proIcon;

    public boolean picked;
    public boolean drawCircle;
    public boolean showBackground;
    public boolean useDone;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){
        // Drawables and sizes are loaded from the application context, not from the context passed
        // to the constructor.
        Context context = MainApplication.Companion.getAppContext();
        doneIcon = ContextCompat.getDrawable(context, calendar.agenda.calendarplanner.agendaplanner.R.drawable.icon_done_24dp_white);
        doneIconDark = ContextCompat.getDrawable(context, calendar.agenda.calendarplanner.agendaplanner.R.drawable.icon_done_24dp);
        noneIcon = ContextCompat.getDrawable(context, calendar.agenda.calendarplanner.agendaplanner.R.drawable.color_pick_none);
        extraIcon = ContextCompat.getDrawable(context, calendar.agenda.calendarplanner.agendaplanner.R.drawable.draw_icon_color_extra);
        proIcon = ContextCompat.getDrawable(context, R.drawable.svg_icon_pro_small);

        // The 1dp gap is the stroke width of the stroke, black-stroke and border paints.
        int gap = context.getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
        smallGap = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        largeGap = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
        mediumGap = context.getResources().getDimensionPixelOffset(R.dimen.dimen_13dp);

        // The done icon's intrinsic size is kept so it can be centred in onDraw.
        if (doneIcon != null){
            iconWidth = doneIcon.getIntrinsicWidth();
            iconHeight = doneIcon.getIntrinsicHeight();
        }

        // The null checks let setColor and setColorState call init() again without replacing
        // existing paints. innerPaint and the drawables are recreated on every call.
        if (fillPaint == null){
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            // color is still 0 during construction, which gives fully transparent paints until a
            // colour is set.
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if (whitePaint == null){
            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setColor(Color.parseColor("#FFFFFF"));
            whitePaint.setStyle(Paint.Style.FILL);
        }
        if (strokePaint == null){
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(gap);
            strokePaint.setColor(color);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        if (blackStrokePaint == null){
            blackStrokePaint = new Paint();
            blackStrokePaint.setAntiAlias(true);
            blackStrokePaint.setStrokeWidth(gap);
            blackStrokePaint.setColor(Color.BLACK);
            blackStrokePaint.setStyle(Paint.Style.STROKE);
        }
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);
        if (borderPaint == null){
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            // Alpha 0x14 gives a faint black outline of about 8% opacity.
            borderPaint.setColor(Color.parseColor("#14000000"));
            borderPaint.setStrokeWidth(gap);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Repaints only when the colour or the check state actually changes.
     */
    public void setColorState(int color, boolean showCheck){
        if (this.color != color || showCheck != showBackground){
            this.color = color;
            showBackground = showCheck;
            if (fillPaint == null || strokePaint == null){
                init();
            }
            fillPaint.setColor(color);
            strokePaint.setColor(color);
            postInvalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCircle){
            // Left and top padding are used for all four sides. setViewPadding keeps them equal.
            drawRect.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            drawRectF.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            if (showBackground){
                if (color == 0){
                    extraIcon.setBounds(drawRect);
                    extraIcon.draw(canvas);
                    // The pro badge is 2*mediumGap wide and 2*proInset tall, and extends smallGap
                    // past the bottom-right corner. With 13dp, 8dp and 2dp this gives a 26x16dp
                    // badge that overhangs by 2dp.
                    proBounds.set(drawRect.right + smallGap - 2 * mediumGap,
                            drawRect.bottom + smallGap - 2 * proInset,
                            drawRect.right + smallGap,
                            drawRect.bottom + smallGap
                    );
                    if (SkinHelper.applyRemoteFlagLimit(BillingManager.isProUser())){
                        proIcon.setBounds(proBounds);
                        proIcon.draw(canvas);
                    }
                }else {
                    final int cx = drawRect.left + drawRect.width() / 2;
                    final int cy = drawRect.top + drawRect.height() / 2;
                    final int radius = Math.min(drawRect.width() / 2, drawRect.height() / 2);
                    canvas.drawCircle(cx, cy, radius, fillPaint);
                    canvas.drawCircle(cx, cy, radius, borderPaint);
                    // The small extra icon is a square with half-size gap, centred gap in from the
                    // bottom-right corner, so it touches that corner. With mediumGap 13 and
                    // selectGap 3, it is a 20 px square.
                    float gap = (mediumGap - selectGap);
                    float x = drawRect.right - gap;
                    float y = drawRect.bottom - gap;
                    proBounds.set((int)(x - gap), (int)(y - gap), (int)(x + gap), (int)(y + gap));
                    extraIcon.setBounds(proBounds);
                    extraIcon.draw(canvas);
                }
                if (picked){
                    final int cx = drawRect.left + drawRect.width() / 2;
                    final int cy = drawRect.top + drawRect.height() / 2;
                    currentIcon = doneIcon;
                    if (currentIcon != null){
                        final int left = cx - iconWidth / 2;
                        final int top = cy - iconHeight / 2;
                        // Right and bottom mirror left and top around the centre, so the icon is
                        // 2*(iconWidth/2) wide and stays centred on the swatch.
                        currentIcon.setBounds(left, top, 2 * cx - left, 2 * cy - top);
                        currentIcon.draw(canvas);
                    }
                }
            }else {
                if (color == 0){
                    if (picked){
                        final int cx = drawRect.left + drawRect.width() / 2;
                        final int cy = drawRect.top + drawRect.height() / 2;
                        final int radius = Math.min(drawRect.width() / 2, drawRect.height() / 2);
                        // The colour is reset on every draw because this paint is shared with
                        // other code paths.
                        blackStrokePaint.setColor(Color.BLACK);
                        canvas.drawCircle(cx, cy, radius, blackStrokePaint);
                        // Shrinking drawRect in place is harmless because it is reset at the start
                        // of every onDraw.
                        drawRect.left += selectGap;
                        drawRect.top += selectGap;
                        drawRect.right -= selectGap;
                        drawRect.bottom -= selectGap;
                        extraIcon.setBounds(drawRect);
                        extraIcon.draw(canvas);
                    }else {
                        extraIcon.setBounds(drawRect);
                        extraIcon.draw(canvas);
                    }
                }else {
                    final int cx = drawRect.left + drawRect.width() / 2;
                    final int cy = drawRect.top + drawRect.height() / 2;
                    final int radius = Math.min(drawRect.width() / 2, drawRect.height() / 2);
                    if (!picked){
                        canvas.drawCircle(cx, cy, radius, fillPaint);
                        canvas.drawCircle(cx, cy, radius, borderPaint);
                    }else {
                        // Without useDone, a selection is drawn as a ring with the fill inset by
                        // selectGap. With useDone, it is a full fill with a check mark.
                        if (!useDone){
                            canvas.drawCircle(cx, cy, radius, strokePaint);
                            canvas.drawCircle(cx, cy, radius - selectGap, fillPaint);
                            canvas.drawCircle(cx, cy, radius - selectGap, borderPaint);
                        }else {
                            canvas.drawCircle(cx, cy, radius, fillPaint);
                            canvas.drawCircle(cx, cy, radius, borderPaint);
                            currentIcon = doneIcon;
                            if (currentIcon != null){
                                final int left = cx - iconWidth / 2;
                                final int top = cy - iconHeight / 2;
                                currentIcon.setBounds(left, top, 2 * cx - left, 2 * cy - top);
                                currentIcon.draw(canvas);
                            }
                        }
                    }
                }
            }
        }else {
            drawRect.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            drawRectF.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            if (color == 0){
                // A white rounded background with the same corner sits behind noneIcon.
                canvas.drawRoundRect(drawRectF, corner, corner, innerPaint);
                noneIcon.setBounds(drawRect);
                noneIcon.draw(canvas);
            }else {
                if (picked){
                    // The outline is drawn at full size, then the fill is drawn inset by
                    // selectGap. The border below uses the inset rect.
                    canvas.drawRoundRect(drawRectF, corner, corner, strokePaint);
                    
                    drawRectF.left += selectGap;
                    drawRectF.top += selectGap;
                    drawRectF.right -= selectGap;
                    drawRectF.bottom -= selectGap;
                    canvas.drawRoundRect(drawRectF, corner, corner, fillPaint);
                }else {
                    canvas.drawRoundRect(drawRectF, corner, corner, fillPaint);
                }
                canvas.drawRoundRect(drawRectF, corner, corner, borderPaint);
            }
        }
    }

    /**
     * Setters that do not invalidate only take effect on the next redraw.
     */
    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setSelectGap(int selectGap) {
        this.selectGap = selectGap;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Same as setColorState, but showBackground is left unchanged.
     */
    public void setColor(int color) {
        if (this.color != color){
            this.color = color;
            if (fillPaint == null || strokePaint == null){
                init();
            }
            fillPaint.setColor(color);
            strokePaint.setColor(color);
            postInvalidate();
        }
    }

    public void setUseDone(boolean useDone) {
        this.useDone = useDone;
    }

    public void setPicked(boolean picked) {
        if (this.picked != picked){
            this.picked = picked;
            postInvalidate();
        }
    }

    public void setViewPadding(int padding){
        setPadding(padding, padding, padding, padding);
    }
}
