package com.lorberio.libbase.ui.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import model.ImageItem;

import java.util.List;

import app.recycler.ViewHelperHolder;

/**
 * 网格排列的ItemLayout
 */
public abstract class ItemGirdLayout<T> extends ItemBaseLayout<T, ImageItem> {

    // 平分宽度后剩余空间的一半，用于水平居中
    public int extraHorizontalPadding = 0;

    /**
     * Height of the tallest cell in each row, margins included, keyed by row index.
     */
    public final SparseIntArray lineHeights = new SparseIntArray();
    /**
     * Header and footer take a grid cell like items; their size, row and row end are recorded in
     * onMeasure.
     */
    public int headerWidth, footerWidth;
    public int headerLine, footerLine;
    public boolean headerLineEnd, footerLineEnd;

    public ItemGirdLayout(Context context) {
        this(context, null);
    }

    public ItemGirdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemGirdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View findItemView(ImageItem item) {
        if (item != null) {
            return findChildView(item.holder.itemView);
        }
        return null;
    }

    @Override
    public ImageItem createItemInfo(Object entry, int id) {
        return new ImageItem(new ViewHelperHolder(inflateItemView(entry)), entry, id);
    }

    /**
     * 获取一行Span个数
     *
     * @return >0 span个数
     */
    public abstract int getSpanSize();

    /**
     * 最小item宽度
     * 如果设置了最小宽度，且计算后的item宽度小于最小宽度则在measure过程中降低spanSize
     *
     * @return >0 最小item宽度
     */
    public abstract int getItemMinWidth();

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns start after the start padding plus half the width left over from the column
        // split, which centers the grid.
        int left = extraHorizontalPadding + getPaddingStart();
        List<ImageItem> is = getItemInfoListInner();
        int size = is.size(), x = left, y = getPaddingTop(), w, h, line, lineHeight, top;
        boolean last;
        for (int i = 0; i < size + 2; i++) {
            View itemView = null;
            if (i == 0) {
                View header = findChildView(headerView);
                if (header != null && header.getVisibility() != View.GONE) {
                    itemView = headerView;
                    w = headerWidth;
                    h = headerHeight;
                    line = headerLine;
                    last = headerLineEnd;
                } else continue;
            } else if (i == size + 1) {
                View footer = findChildView(footerView);
                if (footer != null && footer.getVisibility() != View.GONE) {
                    itemView = footerView;
                    w = footerWidth;
                    h = footerHeight;
                    line = footerLine;
                    last = footerLineEnd;
                } else continue;
            } else {
                ImageItem item = is.get(i - 1);
                itemView = findItemView(item);
                if (itemView == null || itemView.getVisibility() == View.GONE) continue;
                w = item.width;
                h = item.height;
                line = item.line;
                last = item.lineEnd;
            }

            // Cells align in their row by top, bottom, or middle (middle also when the center bit
            // is set), else top. Example: row 100, cell 60 puts a middle-aligned cell 20 below the
            // row top.
            lineHeight = lineHeights.get(line);
            if (isAlignTop()) {
                top = y;
            } else if (isAlignBottom()) {
                top = y + lineHeight - h;
            } else if (isAlignMiddle()) {
                top = (lineHeight - h) / 2 + y;
            } else {
                top = y;
            }
            itemView.layout(x, top, x + w, top + h);
            // A row-end cell sends the next cell back to the left edge and moves y down by this
            // row's height.
            if (last) {
                y += lineHeight;
                x = left;
            } else {
                x += w;
            }
        }
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        try {
            int w = MeasureSpec.getSize(wSpec);
            // itemView分配宽度
            int manageWidth = w - getPaddingStart() - getPaddingEnd();
            int usedHeight = getPaddingTop();
            int spanSize = getSpanSize();
            // Example: manageWidth 1000 with 4 spans gives 250. A minimum width of 300 drops it to
            // 3 spans of 333, and the extra padding becomes (1000 - 999) / 2 = 0.
            int itemMiniWidth = manageWidth / spanSize;
            int itemW = getItemMinWidth();
            if (itemW > 0) {
                // If the minimum width exceeds manageWidth, spanSize reaches 0 and the division
                // throws ArithmeticException, which the catch below turns into the RelativeLayout
                // measure.
                while (itemMiniWidth < itemW) {
                    spanSize -= 1;
                    itemMiniWidth = manageWidth / spanSize;
                }
            }
            extraHorizontalPadding = (manageWidth - itemMiniWidth * spanSize) / 2;
            // Every cell, header and footer included, is measured at exactly one column width.
            int itemWSpec = MeasureSpec.makeMeasureSpec(itemMiniWidth, MeasureSpec.EXACTLY);
            List<ImageItem> is = getItemInfoListInner();
            int size = is.size();
            int line = 0, current = 0, maxHeight = 0;
            View footer = findChildView(footerView);
            View header = findChildView(headerView);
            boolean hasHeader = header != null && header.getVisibility() != View.GONE;
            boolean hasFooter = footer != null && footer.getVisibility() != View.GONE;
            for (int i = 0; i < size + 2; i++) {
                // A cell ends its row when it is the final cell (footer if shown, otherwise the
                // last item) or fills the last column. current counts only cells that reach its
                // increment, so skipped views take no column.
                boolean lineEnd = i == (hasFooter ? size + 1 : size) || (current + 1) % spanSize == 0;
                if (i == 0) {
                    if (hasHeader) {
                        measureChildWithMargins(headerView, itemWSpec, 0, hSpec, 0);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                        // Stored sizes include margins, so layout places cells by their outer
                        // size.
                        headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                        headerWidth = headerView.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
                        maxHeight = Math.max(maxHeight, headerHeight);
                        headerLineEnd = lineEnd;
                        headerLine = line;
                    } else continue;
                } else if (i == size + 1) {
                    if (hasFooter) {
                        measureChildWithMargins(footerView, itemWSpec, 0, hSpec, 0);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
                        footerHeight = footerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                        footerWidth = footerView.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
                        maxHeight = Math.max(maxHeight, footerHeight);
                        footerLineEnd = lineEnd;
                        footerLine = line;
                    } else continue;
                } else {
                    ImageItem item = is.get(i - 1);
                    View itemView = findItemView(item);
                    if (itemView == null) continue;
                    if (itemView.getVisibility() == View.GONE) continue;

                    measureChildWithMargins(itemView, itemWSpec, 0, hSpec, 0);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    item.width = itemView.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
                    item.height = itemView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                    maxHeight = Math.max(maxHeight, item.height);
                    item.lineEnd = lineEnd;
                    item.line = line;
                }
                if (lineEnd) {
                    // Each finished row adds its tallest cell to the height and starts a new row
                    // with maxHeight reset.
                    lineHeights.put(line, maxHeight);
                    usedHeight += maxHeight;
                    line++;
                    maxHeight = 0;
                }
                current++;
            }
            setMeasuredDimension(w, usedHeight + getBottomHeight());
        } catch (Exception e) {
            super.onMeasure(wSpec, hSpec);
        }
    }
}
