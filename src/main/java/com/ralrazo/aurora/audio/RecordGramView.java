package com.ralrazo.aurora.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import intent.DensityUtils;

import app.recorder.BoundedQueue;

/**
 * Scrolling bar graph of recorded amplitudes, with one vertical line every lineGap pixels.
 */
public class RecordGramView extends View {

    // 线之间的间隔
    public int lineGap = DensityUtils.dp2px(4);

    public Float[] amplitudes;

    public Float[] tempAmplitudes;

    public Paint linePaint = new Paint();

    public Path path = new Path();

    public float lastAmplitude = -1;

    public BoundedQueue samples;

    public Float[] emptyAmplitudes;

    public RecordGramView(Context context) {
        super(context);
        init(context, null);
    }

    public RecordGramView(Context context, AttributeSet attri) {
        super(context, attri);
        init(context, attri);
    }

    public RecordGramView(Context context, AttributeSet attri, int defStyle) {
        super(context, attri, defStyle);
        init(context, attri);
    }

    public final void init(Context context, AttributeSet attrs) {
        emptyAmplitudes = new Float[1];

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#97A2AC"));
        linePaint.setStrokeWidth(DensityUtils.dp2px(1));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Keeps the current array lengths but replaces them with all-null arrays, so nothing is drawn
     * until new samples arrive.
     */
    public void clearPath() {
        if (amplitudes != null) {
            amplitudes = new Float[amplitudes.length];
        }

        if (tempAmplitudes != null) {
            tempAmplitudes = new Float[tempAmplitudes.length];
        }

        if (samples != null) {
            samples.clear();
        }

        postInvalidate();
    }

    public void addAmplitude(final Float rawAmplitude) {
        // Posted so that samples and the arrays are only changed on the UI thread, the same thread
        // as onDraw.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Samples arriving before the first layout has sized the buffers are dropped.
                if (samples == null) return;

                if (rawAmplitude == 0) return;

                samples.offer(rawAmplitude);
                if (samples.size() < tempAmplitudes.length) {
                    samples.toArray(tempAmplitudes);

                    // pack the non-null samples to the end of the displayed amplitudes
                    for (int i = tempAmplitudes.length - 1, nullIndex = tempAmplitudes.length - 1; i >= 0; i--) {
                        if (tempAmplitudes[i] != null) {
                            amplitudes[nullIndex--] = tempAmplitudes[i];
                        }
                    }
                } else {
                    samples.toArray(amplitudes);
                }

                // Each new sample restarts the slide from 0. removeCallbacks keeps only one scroll
                // chain running.
                scrollOffset = 0;
                RecordGramView.this.removeCallbacks(scrollRunnable);
                RecordGramView.this.post(scrollRunnable);
            }
        });
    }

    public float scrollOffset;
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollOffset < lineGap) {
                // Each frame adds lineGap/6.25 about every 16 ms. With lineGap 12 that is 1.92 px
                // per frame, and seven frames run, ending at 13.44.
                scrollOffset += lineGap / 6.25f;
                RecordGramView.this.invalidate();
                RecordGramView.this.postDelayed(this, 16);
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        if (amplitudes == null) return;

        canvas.save();
        float center = getHeight() / 2.0f;

        for (int i = 0; i < amplitudes.length; i++) {
            if (amplitudes[i] != null) {
                // Bars have a minimum half-height of lineGap/2, so quiet samples stay visible. For
                // example, height 100, amplitude 0.4 and lineGap 12 give 26, a line from 24 to 76.
                float barHeight = amplitudes[i] * center + lineGap / 2.0f;
                canvas.drawLine(i * lineGap - scrollOffset, center - barHeight, i * lineGap - scrollOffset, center + barHeight, linePaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Posted so that getWidth is read after layout has set it.
        this.post(new Runnable() {
            @Override
            public void run() {
                // One more slot than fits the width, so a bar is ready to slide in from the right
                // edge. For example, width 400 and lineGap 12 give 34.
                int maxSize = (getWidth() / lineGap) + 1;
                // Buffers are created only once. Later width changes do not resize them.
                if (maxSize > 0 && samples == null) {
                    samples = new BoundedQueue(maxSize);
                    amplitudes = new Float[maxSize];
                    tempAmplitudes = new Float[maxSize];
                }
            }
        });
    }
}
