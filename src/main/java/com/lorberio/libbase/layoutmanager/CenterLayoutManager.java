package com.lorberio.libbase.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager whose smooth scroll stops with the target item's center on the container's
 * center.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public RecyclerView.SmoothScroller scroller;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // One scroller is created lazily and reused for every later call, targeting the new
        // position each time.
        if (scroller == null) {
            scroller = new CenterSmoothScroller(recyclerView.getContext());
        }
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Positive return moves the view toward the end. Example: view 100..200, box 0..600
            // gives 300 - 150 = 150.
            int childCenter = viewStart + (viewEnd - viewStart) / 2;
            int containerCenter = boxStart + (boxEnd - boxStart) / 2;

            // snapPreference is ignored, so the result is the same whatever the scroll direction.
            return containerCenter - childCenter;
        }

    }
}
