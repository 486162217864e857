package com.ralrazo.aurora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ListItem;
import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.libbase.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker list. Rows fade and grow toward the vertical centre, and releasing a touch snaps
 * to the row under the centre line.
 */
public class WheelPickerView extends RecyclerView {

    public final WheelItemAdapter adapter = new WheelItemAdapter();
    /**
     * Defaults to 1 because setData puts one null row before the first real item.
     */
    public int selectedPosition = 1;
    public OnCenterItemChangeListener onCenterItemChangeListener;

    public WheelPickerView(Context context) {
        this(context, null);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRecycler(context, attrs);
    }


    private void setupRecycler(Context context, AttributeSet attrs) {
        setLayoutManager(new CenterLayoutManager(context, RecyclerView.VERTICAL, false));
        setAdapter(adapter);

        // Tapping a row selects it and scrolls to it, but does not notify
        // onCenterItemChangeListener.
        adapter.setItemClickListener((item, position) -> {
            onItemSelected((ListItem) item, position);
        });

        setNestedScrollingEnabled(true);

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshes the alpha/scale of the visible items
                findCenterView();
            }
        });
    }

    public final void onItemSelected(ListItem item, int position) {
        selectedPosition = position;
        smoothScrollToPosition(position);
    }

    /**
     * Posted on ACTION_UP so the snap runs after RecyclerView has finished handling the touch.
     */
    public Runnable snapRunnable = this::snapToCenter;

    public final void snapToCenter() {
        View centerView = findCenterView();
        if (centerView != null) {
            Object tag = centerView.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                // Recycled holders carry tag -1, so such a view is never selected.
                if (position >= 0) {
                    selectedPosition = position;
                    smoothScrollToPosition(position);
                    if (onCenterItemChangeListener != null) {
                        onCenterItemChangeListener.onCenterItemChanged();
                    }
                }
            }
        }
    }

    /**
     * Adds padCount null rows at each end, which bind as empty text. Example: [A,B,C] with
     * padCount 2 gives [null,null,A,B,C,null,null]. The input list is not modified.
     */
    public void setDataWithPadding(List items, int padCount) {
        ArrayList padded = new ArrayList<>(items);
        for (int i = 0; i < padCount; i++) {
            padded.add(null);
            padded.add(0, null);
        }
        adapter.setItems(padded);
    }

    public void setData(List<ListItem> items) {
        setDataWithPadding(items, 1);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setOnClickItemChangeListener(OnClickItemChangeListener listener) {
    }

    public void setOnCenterItemChangeListener(OnCenterItemChangeListener listener) {
        this.onCenterItemChangeListener = listener;
    }


    public final View findCenterView() {
        LayoutManager manager = getLayoutManager();
        int recyclerCenter = getHeight() / 2;
        View centerView = null;

        // With zero height no child is restyled and null is returned.
        if (manager != null && getHeight() > 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = manager.getChildAt(i);
                if (child != null) {
                    int top = child.getTop();
                    int bottom = child.getBottom();
                    int childCenter = (top + bottom) / 2;

                    int distance = Math.abs(recyclerCenter - childCenter);
                    // Example: height 600 puts the centre at 300. A child centred at 450 is 150
                    // away, so ratio is 0.5, alpha 0.5 and scale 1.1. At a distance of 300 or
                    // more, alpha is 0 and scale is 1.
                    float ratio = distance < recyclerCenter ? 1 - 2f * distance / getHeight() : 0f;

                    // The centre view is the child whose bounds straddle the centre line. The
                    // result is null when the line falls in a gap.
                    if (top < recyclerCenter && bottom > recyclerCenter) {
                        centerView = child;
                    }

                    child.setAlpha(ratio);
                    float scale = 1f + ratio * 0.2f;
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
            }
        }
        return centerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        // Only ACTION_UP snaps; ACTION_CANCEL leaves the list where it stopped.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            post(snapRunnable);
        }
        return handled;
    }

    public interface OnCenterItemChangeListener {
        void onCenterItemChanged();
    }

    public interface OnClickItemChangeListener {
    }

    public static class WheelItemAdapter extends BaseListAdapter {

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.layout_wheel_item;
        }

        @Override
        public void bindItem(ViewHelperHolder h, int position) {
            ListItem item = (ListItem) getItem(position);

            h.setTextOrGoneAt(R.id.wheel_item_text, item != null ? item.getTitle() : "");

            // The adapter position is stored as the tag so snapToCenter can read it from the view.
            h.itemView.setTag(position);
            h.setClickListener(h.itemView, v -> onItemClick(item, position, v));
        }

        @Override
        public void onViewRecycled(ViewHelperHolder holder) {
            recycleHolder(holder);
        }

        @Override
        public void recycleHolder(ViewHelperHolder holder) {
            super.recycleHolder(holder);
            // -1 marks a recycled view as having no position.
            holder.itemView.setTag(-1);
        }

        public final void onItemClick(ListItem item, int position, View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, position);
            }
        }
    }
}
