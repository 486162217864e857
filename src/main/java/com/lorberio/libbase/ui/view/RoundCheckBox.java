package com.lorberio.libbase.ui.view;

import app.dialog.ItemCheckable;
import app.dialog.OnCheckedChangeListener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

import com.lorberio.libbase.R;

public class RoundCheckBox extends View implements Checkable, ItemCheckable {

    public final int tickColor;
    public int selectedColor;
    public int unSelectedColor;
    public int rippleSelectedColor;
    public int rippleUnSelectedColor;
    public int bgColor;

    public float selectedAlpha;
    public float unSelectedAlpha;
    public float rippleAlpha;

    public final boolean showRipple;
    public final int startAnimDuration;
    public final int endAnimDuration;

    public boolean checked;

    public int width;
    public int height;

    public Point center;
    public Point[] tickPoints;

    public Path firstTickPath;
    public Path secondTickPath;
    public Path circlePath;

    public Paint tickPaint;
    public Paint fillPaint;

    public float animProgress;
    public float tickProgress;

    public float scale;

    public int currentColor;

    public int strokeWidth;
    public boolean drawTick;
    public OnCheckedChangeListener checkedChangeListener;

    // The animators and delayed calls of the last tap, cancelled when the next tap starts its own.
    private final List<Animator> runningAnimators = new ArrayList<>();
    private Runnable tickRunnable;
    private Runnable rippleRunnable;

    public static final int defaultSelectedColor = Color.parseColor("#97A2AC");
    public static final int defaultUnSelectedColor = Color.parseColor("#97A2AC");

    public RoundCheckBox(Context context) {
        this(context, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RoundCheckBox, defStyleAttr, 0);

        tickColor = t.getColor(R.styleable.RoundCheckBox_rcb_colorTick, Color.WHITE);
        bgColor = t.getColor(R.styleable.RoundCheckBox_rcb_bgcolor, Color.TRANSPARENT);
        selectedColor = t.getColor(R.styleable.RoundCheckBox_rcb_colorSelected, defaultSelectedColor);
        unSelectedColor = t.getColor(R.styleable.RoundCheckBox_rcb_colorUnSelected, defaultUnSelectedColor);
        rippleSelectedColor = t.getColor(R.styleable.RoundCheckBox_rcb_colorRippleSelected, defaultSelectedColor);
        rippleUnSelectedColor = t.getColor(R.styleable.RoundCheckBox_rcb_colorRippleUnSelected, defaultUnSelectedColor);
        selectedAlpha = t.getFloat(R.styleable.RoundCheckBox_rcb_colorSelectedAlpha, 1.0f);
        unSelectedAlpha = t.getFloat(R.styleable.RoundCheckBox_rcb_colorUnSelectedAlpha, 1.0f);
        startAnimDuration = t.getInt(R.styleable.RoundCheckBox_rcb_startAnimDuration, 300);
        endAnimDuration = t.getInt(R.styleable.RoundCheckBox_rcb_endAnimDuration, 400);
        rippleAlpha = t.getFloat(R.styleable.RoundCheckBox_rcb_rippleAlpha, 0.15f);
        showRipple = t.getBoolean(R.styleable.RoundCheckBox_rcb_showRipple, true);
        checked = t.getBoolean(R.styleable.RoundCheckBox_rcb_checked, false);
        t.recycle();

        initView();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isItemChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.invalidate();
        // These values jump straight to the final look for the new state. Only the click path
        // animates the change afterwards.
        animProgress = isChecked() ? 0.0f : 1.0f;
        tickProgress = isChecked() ? 1.0f : 0.0f;
        currentColor = isChecked()
                ? withAlpha(selectedAlpha, selectedColor)
                : withAlpha(unSelectedAlpha, unSelectedColor);
        scale = 1.0f;
        drawTick = isChecked();
        // The listener runs on every call, including calls from setItemChecked where the value did
        // not change.
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, this.checked);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring's outer radius is 11/32 of the shorter side, times the scale animation; for a
        // 32px view at scale 1.0 it is 11px.
        float circleRadius = (float) Math.min(width, height) / 32 * 11 * scale;
        // A zero bgColor (transparent, the default) skips the backing disc. The fill color is
        // saved and restored so the ring color set later is not lost.
        if (0 != bgColor) {
            int tempColor = fillPaint.getColor();
            fillPaint.setColor(bgColor);
            canvas.drawCircle(center.x, center.y, circleRadius, fillPaint);
            fillPaint.setColor(tempColor);
        }

        // The tick paint uses CLEAR, so the ring and tick are drawn into a separate layer. The
        // tick then erases only the ring and not the view's background or ripple.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        circlePath.reset();
        circlePath.addCircle(center.x, center.y, circleRadius, Path.Direction.CW);

        // The inner radius excludes the stroke width and does not use scale. At animProgress 0 the
        // hole shrinks to nothing and the disc is solid. At 1 only a ring of strokeWidth remains,
        // given even-odd fill.
        float innerR = ((float) Math.min(width, height) / 32 * 11 - strokeWidth) * animProgress;
        circlePath.addCircle(center.x, center.y, innerR, Path.Direction.CW);
        fillPaint.setColor(currentColor);
        canvas.drawPath(circlePath, fillPaint);

        // The tick needs both flags. Click handling clears drawTick until the fill half of the
        // check animation has finished.
        if (drawTick && isChecked()) {
            firstTickPath.reset();
            firstTickPath.moveTo(tickPoints[1].x, tickPoints[1].y);
            // The first stroke grows from the corner point tickPoints[1] toward tickPoints[0] as
            // tickProgress goes from 0 to 1.
            float firstDx = (tickPoints[0].x - tickPoints[1].x) * tickProgress + tickPoints[1].x;
            float firstDy = (tickPoints[0].y - tickPoints[1].y) * tickProgress + tickPoints[1].y;
            firstTickPath.lineTo(firstDx, firstDy);
            canvas.drawPath(firstTickPath, tickPaint);

            secondTickPath.reset();
            secondTickPath.moveTo(tickPoints[1].x, tickPoints[1].y);
            float secondDx = (tickPoints[2].x - tickPoints[1].x) * tickProgress + tickPoints[1].x;
            float secondDy = (tickPoints[2].y - tickPoints[1].y) * tickProgress + tickPoints[1].y;
            secondTickPath.lineTo(secondDx, secondDy);
            canvas.drawPath(secondTickPath, tickPaint);
        }

        canvas.restoreToCount(sc);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2;
        // Square views place the tick at fixed 32nds of the size. Other shapes place it relative
        // to the centre using the shorter side, so the tick stays inside the circle.
        if (width == height) {
            tickPoints[0].x = Math.round(getMeasuredWidth() / 32f * 10);
            tickPoints[0].y = Math.round(getMeasuredHeight() / 32f * 16);
            tickPoints[1].x = Math.round(getMeasuredWidth() / 32f * 14);
            tickPoints[1].y = Math.round(getMeasuredHeight() / 32f * 20);
            tickPoints[2].x = Math.round(getMeasuredWidth() / 32f * 21);
            tickPoints[2].y = Math.round(getMeasuredHeight() / 32f * 13);
            // For a 32px square the stroke is 2px.
            strokeWidth = width / 16;
        } else {
            int min = Math.min(width, height);
            tickPoints[0].x = Math.round(getMeasuredWidth() / 2f - min / 32f * 6);
            tickPoints[0].y = Math.round(getMeasuredHeight() / 2f);
            tickPoints[1].x = Math.round(getMeasuredWidth() / 2f - min / 32f * 2);
            tickPoints[1].y = Math.round(getMeasuredHeight() / 2f + min / 32f * 4);
            tickPoints[2].x = Math.round(getMeasuredWidth() / 2f + min / 32f * 5);
            tickPoints[2].y = Math.round(getMeasuredHeight() / 2f - min / 32f * 3);
            strokeWidth = Math.min(width, height) / 16;
        }
        tickPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int defaultValue = dpToPx(32);
        // A WRAP_CONTENT side becomes 32dp. Exact sizes keep what super.onMeasure set.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT &&
                getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(defaultValue, defaultValue);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(defaultValue, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, defaultValue);
        }
    }

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public final void initView() {
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(tickColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes the tick a transparent cut-out in the filled circle, not a painted stroke,
        // so tickColor has no visible effect.
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        center = new Point();
        tickPoints = new Point[3];
        tickPoints[0] = new Point();
        tickPoints[1] = new Point();
        tickPoints[2] = new Point();
        firstTickPath = new Path();
        secondTickPath = new Path();
        circlePath = new Path();
        // With EVEN_ODD, the area between the two concentric circles in circlePath is filled and
        // the inner disc is left empty.
        circlePath.setFillType(Path.FillType.EVEN_ODD);

        // The ripple background is set once here with the state parsed from attributes. Later
        // changes are handled by the delayed calls in the animations.
        if (showRipple) {
            setBackRipple(isChecked() ? rippleSelectedColor : rippleUnSelectedColor);
        }

        animProgress = isChecked() ? 0.0f : 1.0f;
        tickProgress = isChecked() ? 1.0f : 0.0f;

        currentColor = isChecked()
                ? withAlpha(selectedAlpha, selectedColor)
                : withAlpha(unSelectedAlpha, unSelectedColor);

        scale = 1.0f;

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRunningAnimations();
                toggle();
                // toggle() has already set drawTick for the final state. Clearing it hides the
                // tick so the animation can bring it in later.
                drawTick = false;
                if (isChecked()) {
                    startCheckAnimation();
                } else {
                    startUncheckAnimation();
                }
            }
        });
    }

    public final void startCheckAnimation() {
        ValueAnimator animProgressAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        // The check animation has two phases. The fill closes during the first half of
        // startAnimDuration, and the tick draws during the second half. With the default of 300ms,
        // each phase is 150ms.
        animProgressAnimator.setDuration(startAnimDuration / 2);
        animProgressAnimator.setInterpolator(new LinearInterpolator());
        animProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (Float) animation.getAnimatedValue();
                // The fill changes hue from the unselected to the selected color as the hole
                // closes. The alpha attributes are not applied here, though setChecked does apply
                // them.
                currentColor = blendHsvColor(1.0f - animProgress, unSelectedColor, selectedColor);
                postInvalidate();
            }
        });
        animProgressAnimator.start();
        runningAnimators.add(animProgressAnimator);

        // This delay matches the fill phase, so the tick appears only after the circle is solid.
        postDelayed(tickRunnable = new Runnable() {
            @Override
            public void run() {
                drawTick = true;
                ValueAnimator tickProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                tickProgressAnimator.setDuration(startAnimDuration / 2);
                tickProgressAnimator.setInterpolator(new LinearInterpolator());
                tickProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        tickProgress = (Float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                tickProgressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RoundCheckBox.this.onAnimatorEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        RoundCheckBox.this.onAnimatorEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                tickProgressAnimator.start();
                runningAnimators.add(tickProgressAnimator);
            }
        }, startAnimDuration / 2);

        // The circle shrinks to 80% and back over the whole duration, giving a press "bounce".
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        scaleAnimator.setDuration(startAnimDuration);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnimator.start();
        runningAnimators.add(scaleAnimator);
        if (showRipple) {
            // The ripple color changes only after the animation finishes, so the current ripple is
            // not replaced mid-press.
            postDelayed(rippleRunnable = new Runnable() {
                @Override
                public void run() {
                    setBackRipple(rippleSelectedColor);
                }
            }, startAnimDuration);
        }
    }

    public final void startUncheckAnimation() {
        ValueAnimator animProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animProgressAnimator.setDuration(endAnimDuration);
        animProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (Float) animation.getAnimatedValue();
                // When unchecking, the unselected color is shown at once and only the hole grows
                // back.
                currentColor = withAlpha(unSelectedAlpha, unSelectedColor);
                postInvalidate();
            }
        });
        animProgressAnimator.start();
        runningAnimators.add(animProgressAnimator);

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        scaleAnimator.setDuration(endAnimDuration);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RoundCheckBox.this.onAnimatorEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                RoundCheckBox.this.onAnimatorEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
        runningAnimators.add(scaleAnimator);
        if (showRipple) {
            postDelayed(rippleRunnable = new Runnable() {
                @Override
                public void run() {
                    setBackRipple(rippleUnSelectedColor);
                }
            }, endAnimDuration);
        }
    }

    private void cancelRunningAnimations() {
        removeCallbacks(tickRunnable);
        removeCallbacks(rippleRunnable);
        for (Animator animator : runningAnimators) {
            animator.cancel();
        }
        runningAnimators.clear();
    }

    private void onAnimatorEnd() {

    }

    private void setBackRipple(int color) {
        ColorStateList list = ColorStateList.valueOf(withAlpha(rippleAlpha, color));
        setBackground(new RippleDrawable(list, null, null));
    }

    public final int withAlpha(float alpha, int baseColor) {
        // Alpha is clamped to 0 to 255, so 1.0 gives 255 and 0.15 gives 38. The RGB bits of
        // baseColor are kept and its own alpha is dropped.
        int alphaInt = Math.min(255, Math.max(0, (int) (alpha * 255.0f)));
        return (alphaInt << 24) + (baseColor & 0x00ffffff);
    }

    /**
     * 获取渐变过程的颜色.
     *
     */
    public final int blendHsvColor(float fraction, Integer startValue, Integer endValue) {
        float[] startHsv = new float[3];
        float[] endHsv = new float[3];
        float[] outHsv = new float[3];
        Color.colorToHSV(startValue, startHsv);
        Color.colorToHSV(endValue, endHsv);

        // If the nearest path to the hue is crossing the 0 (zero) then
        // cross over the boundary of the range by increasing one of
        // the hues by 360 degrees.
        if (endHsv[0] - startHsv[0] > 180) {
            endHsv[0] -= 360;
        } else if (endHsv[0] - startHsv[0] < -180) {
            endHsv[0] += 360;
        }

        // Interpolate HSV hue and saturation (and clamp to the allowed values)
        outHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * fraction;
        // Interpolation can pass the 0/360 wrap. This folds the hue back into range.
        if (outHsv[0] > 360) {
            outHsv[0] -= 360;
        } else if (outHsv[0] < 0) {
            outHsv[0] += 360;
        }
        outHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * fraction;
        outHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * fraction;

        // Interpolate the alpha component
        int alpha = (startValue >>> 24) + (int) (((endValue >>> 24) - (startValue >>> 24)) * fraction);

        // Covert back to Color (rgb)
        return Color.HSVToColor(alpha, outHsv);
    }

    public void setColorSelected(int color) {
        this.selectedColor = color;
    }

    public void setColorUnSelected(int color) {
        this.unSelectedColor = color;
    }

    public void setColorRippleSelected(int color) {
        this.rippleSelectedColor = color;
    }

    public void setColorRippleUnSelected(int color) {
        this.rippleUnSelectedColor = color;
    }

    //选择时透明度，不是控件总体的透明度
    public void setColorSelectedAlpha(float alpha) {
        this.selectedAlpha = alpha;
    }

    //未选择时透明度，不是控件总体的透明度
    public void setColorUnSelectedAlpha(float alpha) {
        this.unSelectedAlpha = alpha;
    }

    public void setRippleAlpha(float alpha) {
        this.rippleAlpha = alpha;
    }

    public void setDraTick(boolean drawTick) {
        this.drawTick = drawTick;
    }

    @Override
    public void setItemChecked(boolean checked) {
        setChecked(checked);
    }

    /**
     * This overload does not store the listener. Only the OnCheckedChangeListener form is kept.
     */
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {

    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnAnimatorEndListener(OnAnimatorEndListener onAnimatorEndListener) {

    }

    public interface CheckedChangeListener {
    }

    public interface OnAnimatorEndListener {
    }
}
