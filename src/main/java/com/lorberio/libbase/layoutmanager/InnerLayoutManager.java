package com.lorberio.libbase.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth-scrolls only as far as needed to bring the target position fully into view.
 */
public class InnerLayoutManager extends LinearLayoutManager {

    /**
     * Created on the first smooth scroll and reused afterwards.
     */
    public RecyclerView.SmoothScroller scroller;

    public InnerLayoutManager(Context context) {
        super(context);
    }

    public InnerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public InnerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (scroller == null) {
            scroller = new EnsureVisibleSmoothScroller(recyclerView.getContext());
        }
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public class EnsureVisibleSmoothScroller extends LinearSmoothScroller {

        public EnsureVisibleSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // A view already fully inside the box returns 0, so nothing moves.
            if (viewStart < boxStart) {
                // 目标在可视区域的左侧，将目标视图滚动到可视区域的左边
                return boxStart - viewStart;
            }
            // Only reached when the start edge is inside. A view wider than the box is aligned to
            // the start edge, not the end.
            if (viewEnd > boxEnd) {
                //目标在可视区域的右侧，将目标视图滚动到显示框的右边
                return boxEnd - viewEnd;
            }
            return 0;
        }
    }
}
