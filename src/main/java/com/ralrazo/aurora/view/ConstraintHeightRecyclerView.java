package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorberio.libbase.ui.view.MaxHeightRecyclerView;
import com.ralrazo.aurora.R;

import intent.DensityUtils;

public class ConstraintHeightRecyclerView extends MaxHeightRecyclerView {

    public boolean intercept = false;

    public int maxHeight;
    public int minHeight;

    public ConstraintHeightRecyclerView(@NonNull Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ConstraintHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ConstraintHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The default cap is half the screen height. An XML max can only lower it, never raise it.
        maxHeight = DensityUtils.getScreenHeight() / 2;
        // -1 means no minimum, because any measured height is already at least that.
        minHeight = -1;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
            maxHeight = Math.min(array.getDimensionPixelOffset(0, maxHeight), maxHeight);
            minHeight = array.getDimensionPixelOffset(1, minHeight);
            array.recycle();
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The height is clamped after the normal measure pass, and the cap wins over the minimum.
        // For example, with max 800 and min 200, a measured 100 becomes 200 and a measured 1200
        // becomes 800.
        setMeasuredDimension(getMeasuredWidth(), Math.min(maxHeight, Math.max(minHeight, getMeasuredHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While intercept is true, the view takes all touches itself, so children and normal
        // scrolling get none.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return intercept || super.onTouchEvent(e);
    }

    @Override
    public void setIntercept(boolean b) {
        intercept = b;
    }
}
