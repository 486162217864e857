package com.ralrazo.aurora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.ViewVisibilityHelper;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.libbase.layoutmanager.CenterLayoutManager;
import com.lorberio.libbase.layoutmanager.InnerLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorPickerView extends RecyclerView {

    public int colorSource = 0;
    public OnColorSelectListener onColorSelectListener;
    public ColorPickerView.ColorAdapter colorAdapter;

    public ColorPickerView(Context context) {
        super(context);
        // Initialisation is skipped in the layout editor, which leaves colorAdapter null; the
        // public methods check for that.
        if (!this.isInEditMode()) {
            init(context, null);
        }
    }
    
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init(context, attrs);
        }
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            init(context, attrs);
        }
    }

    public static OnColorSelectListener getOnColorSelectListener(ColorPickerView colorPickerView) {
        return colorPickerView.onColorSelectListener;
    }

    /**
     * The returned list is new, mutable and always empty.
     */
    public static List<Integer> createEmptyColors(Context context) {
        List<Integer> colors = new ArrayList<>();
        
        return colors;
    }

    public static List<Integer> getDefaultColors() {
        return Arrays.asList(
                Color.parseColor("#FF7569"),
                Color.parseColor("#F09637"),
                Color.parseColor("#F6CA45"),
                Color.parseColor("#08BEAB"),
                Color.parseColor("#63DEC1"),
                Color.parseColor("#5CB27E"),
                Color.parseColor("#97D079"),
                Color.parseColor("#277BE2"),
                Color.parseColor("#5398DE"),
                Color.parseColor("#B5267A"),
                Color.parseColor("#700FC3"),
                Color.parseColor("#6A39A4"),
                Color.parseColor("#434FAF"),
                Color.parseColor("#998666"),
                Color.parseColor("#959595"),
                Color.parseColor("#6A899E"));
    }

    public ColorAdapter createAdapter(Context context, List<Integer> colors) {
        return new ColorPickerView.ColorAdapter(context, colors);
    }

    public List<Integer> getColors(Context context, int colorSource) {
        List<Integer> colors;
        // Source 1 starts from an empty list, any other value uses the default palette
        if (colorSource == 1) {
            colors = createEmptyColors(context);
        } else {
            colors = getDefaultColors();
        }
        return colors;
    }

    /**
     * Attributes are read before the adapter is built, and the adapter receives every style value
     * before setAdapter, so the first bind already uses them.
     */
    public final void init(Context context, AttributeSet attrs) {
        int defaultCorner = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        int viewPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_42dp);

        boolean hasDefaultColor = false;
        boolean useDone = false;
        int layoutType = 0;
        int corner = defaultCorner;
        // The select gap defaults to the same 2dp value as the corner, not to a dimension of its
        // own.
        int selectGap = defaultCorner;
        boolean drawCircle = false;

        if (attrs != null) {
            // Indices follow the order of the ColorPickerView styleable
            TypedArray a = context.obtainStyledAttributes(attrs, com.ralrazo.aurora.R.styleable.ColorPickerView);
            hasDefaultColor = a.getBoolean(4, false);
            useDone = a.getBoolean(8, false);
            // Attribute 9 is read but not used
            a.getBoolean(9, false);
            layoutType = a.getInt(7, 0);
            corner = a.getDimensionPixelOffset(2, defaultCorner);
            viewPadding = a.getDimensionPixelOffset(5, viewPadding);
            selectGap = a.getDimensionPixelOffset(6, defaultCorner);
            itemWidth = a.getDimensionPixelOffset(1, itemWidth);
            // The field is set here so that getColors receives the value from XML; without
            // attributes it stays 0 and the default palette is used.
            colorSource = a.getInt(0, 0);
            drawCircle = a.getBoolean(3, false);
            a.recycle();
        }

        List<Integer> colors = getColors(context, this.colorSource);
        // The new entry is inserted at index 0, so every palette index shifts up by one.
        if (hasDefaultColor) {
            // The default palette is a fixed-size list, copy it before inserting
            colors = new ArrayList<>(colors);
            colors.add(0, null);
        }

        LayoutManager layoutManager = null;
        // Layout type 0 selects InnerLayoutManager; any other value selects CenterLayoutManager.
        if (layoutType == 0) {
            layoutManager = new InnerLayoutManager(context, RecyclerView.HORIZONTAL, false);
        } else {
            layoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
        // Item animations are turned off, so rebinds on selection change redraw without animation.
        setItemAnimator(null);

        colorAdapter = createAdapter(context, colors);
        colorAdapter.setCorner(corner);
        colorAdapter.setViewPadding(viewPadding);
        colorAdapter.setSelectGap(selectGap);
        colorAdapter.setUseDone(useDone);
        colorAdapter.setItemWidth(itemWidth);
        colorAdapter.setDrawCircle(drawCircle);
        setAdapter(colorAdapter);
    }

    /**
     * Returns null both when there is no adapter and when nothing is selected.
     */
    public Integer getSelectColor() {
        if (colorAdapter != null) {
            return colorAdapter.getSelectedColor();
        }
        return null;
    }

    public void setBgColor(int color) {
        if (colorAdapter != null) {
            colorAdapter.setBgColor(color);
        }
    }
    
    public void setCorner(int corner) {
        if (colorAdapter != null) {
            colorAdapter.setCorner(corner);
        }
    }

    public void setDefaultColor(Integer color) {
        if (colorAdapter != null) {
            // Only a non-negative index inside the item count is scrolled to; -1 from a cleared or
            // absent selection scrolls nothing.
            int pos = colorAdapter.selectColor(color);
            if (pos >= 0) {
                if (pos < colorAdapter.getItemCount()) {
                    smoothScrollToPosition(pos);
                }
            }
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener l) {
        onColorSelectListener = l;
    }

    public interface OnColorSelectListener {
        boolean onColorSelect(Integer color);
    }
    
    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        public List<Integer> colors = new ArrayList<>();
        public Integer selectedColor = null;
        public int bgColor = 0;
        public Context context;
        public int corner = 0;
        public int itemWidth;
        public int viewPadding = 0;
        public int selectGap = 0;
        public boolean drawCircle;
        public boolean useDone = false;
        
        public ColorAdapter(Context context, List<Integer> colors) {
            // The application context is kept so the adapter does not hold on to an activity.
            this.context = context.getApplicationContext();
            setColors(colors);
        }

        /**
         * When a listener is set, its return value decides the outcome: returning false keeps the
         * old selection and skips the rebind.
         */
        private void onColorClicked(Integer color, View view) {
            boolean select = true;
            OnColorSelectListener l = ColorPickerView.getOnColorSelectListener(ColorPickerView.this);
            if (l != null) {
                select = l.onColorSelect(color);
            }
            if (select) {
                selectedColor = color;
                // A full rebind is needed because both the newly picked item and the previously
                // picked one change appearance.
                notifyDataSetChanged();
            }
        }

        public Integer getSelectedColor() {
            return selectedColor;
        }
        
        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            Integer colorItem = null;

            // A type 1 item leaves colorItem null, so clicking it passes null and clears the
            // selection. Its two icons swap depending on whether anything is selected.
            int type = getItemViewType(position);
            if (type == 1) {
                if (selectedColor == null) {
                    ViewVisibilityHelper.setVisible(ColorViewHolder.getIconPrimaryImgOrigin(holder), false);
                    ViewVisibilityHelper.setVisible(ColorViewHolder.getIconPrimaryImg(holder), true);
                } else {

                    ViewVisibilityHelper.setVisible(ColorViewHolder.getIconPrimaryImg(holder), false);
                    ViewVisibilityHelper.setVisible(ColorViewHolder.getIconPrimaryImgOrigin(holder), true);
                }
            } else {
                colorItem = colors.get(position);
                ColorViewHolder.getCircleView(holder).setViewPadding(viewPadding);
                ColorViewHolder.getCircleView(holder).setDrawCircle(drawCircle);
                ColorViewHolder.getCircleView(holder).setSelectGap(selectGap);
                ColorViewHolder.getCircleView(holder).setCorner(corner);
                ColorViewHolder.getCircleView(holder).setUseDone(useDone);
                ColorViewHolder.getCircleView(holder).setBgColor(bgColor);
                // equals is called on the list item rather than on selectedColor, so a null
                // selection simply marks nothing as picked.
                ColorViewHolder.getCircleView(holder).setPicked(colorItem.equals(selectedColor));
                ColorViewHolder.getCircleView(holder).setColor(colorItem);
            }
            // The value is captured per bind, so a recycled holder always reports the color it
            // currently shows.
            final Integer item = colorItem;
            holder.itemView.setOnClickListener(v -> onColorClicked(item, v));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_view_item_primary, parent, false);
                return new ColorViewHolder(view, itemWidth);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_view_item, parent, false);
                return new ColorViewHolder(view, itemWidth);
            }

        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public int getItemViewType(int position) {
            Integer item = colors.get(position);
            return item == null ? 1 : 0;
        }

        /**
         * These setters only store values and do not notify, so a change shows on existing items
         * only after their next bind.
         */
        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * have no effect here.
         */
        public void setColors(List<Integer> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public void setCorner(int corner) {
            this.corner = corner;
        }

        /**
         * A non-null color that is not in the list leaves the current selection unchanged, so the
         * returned index is that of the previous selection, or -1 if there was none. Null clears
         * the selection and always returns -1.
         */
        public int selectColor(Integer color) {
            if (color == null) {
                selectedColor = null;
                notifyDataSetChanged();
                return -1;
            } else {
                for (Integer item : colors) {
                    if (color.equals(item)) {
                        selectedColor = color;
                        notifyDataSetChanged();
                        break;
                    }
                }
                // indexOf finds the first match, so with duplicate colors the index points at the
                // earliest copy.
                return colors.indexOf(selectedColor);
            }
        }

        public void setDrawCircle(boolean drawCircle) {
            this.drawCircle = drawCircle;
        }

        public void setViewPadding(int viewPadding) {
            this.viewPadding = viewPadding;
        }

        public void setSelectGap(int selectGap) {
            this.selectGap = selectGap;
        }

        public void setUseDone(boolean useDone) {
            this.useDone = useDone;
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View iconPrimaryImg;
        public View iconPrimaryImgOrigin;
        public CircleView circleView;

        public ColorViewHolder(View itemView, int itemWidth) {
            super(itemView);
            iconPrimaryImg = itemView.findViewById(R.id.icon_primary_img);
            iconPrimaryImgOrigin = itemView.findViewById(R.id.icon_primary_img_origin);
            circleView = itemView.findViewById(R.id.circleView);
            // A width of zero or less keeps the width from the layout. Otherwise it goes to the
            // circle view when the layout has one, and to the item root when it does not.
            if (itemWidth > 0) {
                View view = itemView;
                if (circleView != null) {
                    view = circleView;
                }
                view.getLayoutParams().width = itemWidth;
                view.requestLayout();
            }
        }

        public static View getIconPrimaryImgOrigin(ColorViewHolder o) {
            return o.iconPrimaryImgOrigin;
        }

        public static View getIconPrimaryImg(ColorViewHolder o) {
            return o.iconPrimaryImg;
        }

        public static CircleView getCircleView(ColorViewHolder o) {
            return o.circleView;
        }
    }
}
