package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.ralrazo.aurora.MainApplication;

import intent.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Donut chart. Slices run clockwise from 12 o'clock. Slices of at least 5% carry their value at
 * the middle angle, and 1dp separator lines are erased between slices.
 */
public class PieChartView extends View {

    public final RectF bounds = new RectF();
    public final RectF ringBounds = new RectF();
    public float radius;

    public int bgColor;
    public final Paint ringPaint = new Paint();
    public final Paint holePaint = new Paint();
    public final TextPaint textPaint = new TextPaint();
    public final Paint borderPaint = new Paint();
    public final Paint slicePaint = new Paint();

    public final List<PercentInfo> percentInfoList = new ArrayList<>();
    public final List<GapLineInfo> gapLineList = new ArrayList<>();

    public final int ringInset = DensityUtils.dpToPx(2);
    public final int holeOffset = DensityUtils.dpToPx(4);

    public final Matrix rotateMatrix = new Matrix();
    public float ringRadius;
    public float middleRadius;
    public float holeRadius;

    public final float[] labelPoints = new float[]{0, 0};
    public final float[] mappedLabelPoints = new float[]{0, 0};
    public final float[] gapPoints = new float[]{0, 0, 0, 0};
    public final float[] mappedGapPoints = new float[]{0, 0, 0, 0};

    public PercentInfo currentInfo;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    public final void initPaints(Context context, AttributeSet attrs) {
        bgColor = 0;

        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(bgColor);
        ringPaint.setStyle(Paint.Style.FILL);

        slicePaint.setAntiAlias(true);
        slicePaint.setDither(true);
        slicePaint.setStyle(Paint.Style.FILL);

        holePaint.setAntiAlias(true);
        holePaint.setDither(true);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(1));
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(DensityUtils.dpToPx(10));
        textPaint.setColor(Color.WHITE);
    }

    /**
     * A missing horizontal part becomes START and a missing vertical part becomes TOP.
     */
    public static int toAbsoluteGravity(int gravity) {
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        return gravity;
    }

    public static StaticLayout createLayout(CharSequence text,
                                            int start,
                                            int len,
                                            TextPaint paint,
                                            int outerWidth,
                                            float spacingMult,
                                            int gravity) {
        // A non-positive spacing multiplier becomes 1.
        if (spacingMult <= 0) {
            spacingMult = 1.0f;
        }
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if (gravity == Gravity.CENTER) {
            align = Layout.Alignment.ALIGN_CENTER;
        } else if (gravity == toAbsoluteGravity(Gravity.END)) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }

        int sdkInt = Build.VERSION.SDK_INT;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, len, paint, outerWidth)
                .setAlignment(align)
                .setLineSpacing(0, spacingMult)
                .setIncludePad(true)
                .setMaxLines(Integer.MAX_VALUE);
        if (sdkInt >= Build.VERSION_CODES.P) {
            // On API 28 and above, fallback font line spacing is used only if the app targets API
            // 28 or higher.
            builder.setUseLineSpacingFromFallbacks(
                    MainApplication.Companion.getAppContext().getApplicationInfo().targetSdkVersion
                            >= Build.VERSION_CODES.P
            );
        }

        return builder.build();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until measuring gives a positive radius and at least one slice exists.
        if (radius <= 0 || percentInfoList == null || percentInfoList.size() <= 0) {
            return;
        }

        // 绘制大圆
        float left = getPaddingStart();
        float top = getPaddingTop();
        float right = getPaddingStart() + radius * 2;
        float bottom = getPaddingTop() + radius * 2;
        bounds.set(left, top, right, bottom);

        // A full circle is drawn with the hole cleared, inside its own layer, so CLEAR cuts only
        // this ring and not the content below.
        int count = canvas.saveLayer(bounds, null);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), holeRadius, holePaint);
        canvas.restoreToCount(count);

        // 绘制饼状图
        ringBounds.set(bounds.left + ringInset,
                bounds.top + ringInset,
                bounds.right - ringInset,
                bounds.bottom - ringInset);

        // Angles are in degrees clockwise from 3 o'clock, so -90 starts at the top.
        float curAngle = -90;
        int layerId = canvas.saveLayer(bounds, null);

        for (int index = 0; index < percentInfoList.size(); index++) {
            currentInfo = percentInfoList.get(index);

            slicePaint.setColor(currentInfo.color);
            // 绘制扇形
            canvas.drawArc(ringBounds, curAngle, 360 * currentInfo.getPercent(), true, slicePaint);

            // 绘制中间圆
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), middleRadius, holePaint);

            // 比例不到 5% 的，不绘制文字
            if (currentInfo.getPercent() >= 0.05) {
                rotateMatrix.reset();
                // Rotating to the slice's middle angle moves a point on the 3 o'clock ray, halfway
                // between holeRadius and ringRadius, to the label position.
                rotateMatrix.setRotate(curAngle + 180 * currentInfo.getPercent(),
                        bounds.centerX(),
                        bounds.centerY());

                // 绘制文字
                labelPoints[0] = bounds.centerX() + (ringRadius + holeRadius) / 2;
                labelPoints[1] = bounds.centerY();
                rotateMatrix.mapPoints(mappedLabelPoints, labelPoints);

                int textLayerId = canvas.saveLayer(bounds, null);

                String text = String.valueOf(currentInfo.value);
                int textLen = text.length();
                float textWidth = textPaint.measureText(text);
                // The width is rounded up by up to one pixel so the value stays on one line.
                StaticLayout layout = createLayout(text, 0, textLen, textPaint, (int) Math.ceil(textWidth), 1.0f, Layout.Alignment.ALIGN_NORMAL.ordinal());

                // The layout is centred on the mapped label point.
                canvas.translate(mappedLabelPoints[0] - layout.getWidth() / 2.0f, mappedLabelPoints[1] - layout.getHeight() / 2.0f);
                layout.draw(canvas);

                canvas.restoreToCount(textLayerId);
            }

            // gap line
            if (index < gapLineList.size()) {
                GapLineInfo gapLine = gapLineList.get(index);
                rotateMatrix.reset();
                rotateMatrix.setRotate(curAngle + 360 * currentInfo.getPercent(),
                        bounds.centerX(),
                        bounds.centerY());
                // start point
                gapPoints[0] = bounds.centerX() + holeRadius;
                gapPoints[1] = bounds.centerY();
                // end point
                gapPoints[2] = bounds.centerX() + ringRadius;
                gapPoints[3] = bounds.centerY();

                rotateMatrix.mapPoints(mappedGapPoints, gapPoints);

                gapLine.setPoints(mappedGapPoints[0], mappedGapPoints[1], mappedGapPoints[2], mappedGapPoints[3]);
            }

            // 更新开始角度
            curAngle += 360 * currentInfo.getPercent();
        }

        // The separators use the CLEAR border paint to cut gaps. A single slice gets none.
        if (gapLineList.size() > 1) {
            for (GapLineInfo line : gapLineList) {
                canvas.drawLine(line.startX, line.startY, line.endX, line.endY, borderPaint);
            }
        }

        // Restoring the layer composites the slices, the cut-outs and the labels onto the canvas.
        canvas.restoreToCount(layerId);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured 200x180 with padding 10 gives min(180,160)/2 = 80. Then ringRadius is
        // 80-ringInset, middleRadius is 80*20/45, about 35.6, and holeRadius is
        // middleRadius-holeOffset.
        radius = Math.min(getMeasuredWidth() - getPaddingStart() - getPaddingEnd(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        ringRadius = radius - ringInset;
        middleRadius = radius * ((float) 20 / 45);
        holeRadius = middleRadius - holeOffset;
    }

    /**
     * The list references are copied, so later changes to the caller's list are not seen. One gap
     * line per slice is made, holding -1 until the first draw sets it.
     */
    public void setPercentInfoList(List<PercentInfo> list) {
        percentInfoList.clear();
        gapLineList.clear();
        if (list != null) {
            percentInfoList.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                gapLineList.add(new GapLineInfo(-1, -1, -1, -1));
            }
        }
        invalidate();
    }

    /**
     * value is the label text, and percent is the slice's share of the circle as a fraction of 1.
     */
    public static class PercentInfo {
        public int value;
        public float percent;
        public int color;

        public PercentInfo(int value, float percent, int color) {
            this.value = value;
            this.percent = percent;
            this.color = color;
        }

        public float getPercent() {
            return percent;
        }
    }

    public static class GapLineInfo {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public GapLineInfo(float startX, float startY, float endX, float endY) {
            setPoints(startX, startY, endX, endY);
        }

        public void setPoints(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        @NonNull
        @Override
        public String toString() {
            return "GapLineInfo{" +
                    "startX=" + startX +
                    ", startY=" + startY +
                    ", endX=" + endX +
                    ", endY=" + endY +
                    '}';
        }
    }
}
