package com.lorberio.libbase.ui.view.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.lorberio.libbase.R;

import model.ImageItem;

import intent.DensityUtils;

import java.util.HashMap;
import java.util.List;

import app.recycler.ViewHelperHolder;

/**
 * 自动换行的ItemLayout，按对齐方式分配每行的剩余空间
 */
public abstract class ItemAutoFitLayout<T> extends ItemBaseLayout<T, ImageItem> {

    /*每行的剩余空间*/
    public final HashMap lineFreeSpace = new HashMap<>();
    /*首个Item是否应用行对齐偏移，默认开启*/
    public boolean firstFitAlign = true;
    /*内部内容左右间距，默认间距为0*/
    public int innerPaddingH;
    /*内部内容上下间距，默认间距为0*/
    public int innerPaddingV;


    /**
     * Height of each line, keyed by line index; filled in measureLines and read in onLayout.
     */
    public final SparseIntArray lineHeights = new SparseIntArray();

    public ItemAutoFitLayout(Context context) {
        this(context, null);
    }

    public ItemAutoFitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemAutoFitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemAutoFitLayout);
            this.firstFitAlign = ta.getBoolean(R.styleable.ItemAutoFitLayout_firstFitAlign, firstFitAlign);
            this.innerPaddingH = ta.getDimensionPixelOffset(R.styleable.ItemAutoFitLayout_innerPaddingH, 0);
            this.innerPaddingV = ta.getDimensionPixelOffset(R.styleable.ItemAutoFitLayout_innerPaddingV, 0);
            ta.recycle();
        }
    }

    public final View findItemView(ImageItem item) {
        if (item != null) {
            return findChildView(item.holder.itemView);
        }
        return null;
    }

    /**
     * Horizontal shift for a line, taken from its free space: start gives 0 (full free space in
     * RTL), spread or center gives half, end gives full free space (0 in RTL). Lines with no
     * recorded free space get 0. Example: free space 30 with spread gives 15.
     */
    public final int getLineOffset(int index) {
        Integer freeSpace = (Integer) lineFreeSpace.get(index);
        if (freeSpace != null) {
            if (isAlignStart()) {
                if (DensityUtils.isRtl(this)) {
                    return freeSpace;
                }
                return 0;
            } else if (isAlignSpread()) {
                return freeSpace / 2;
            } else if (isAlignEnd()) {
                if (DensityUtils.isRtl(this)) {
                    return 0;
                }
                return freeSpace;
            }
        }
        return 0;
    }

    /**
     * Walks header (i == 0), items, then footer (i == size + 1), skipping missing or GONE views.
     * It wraps to a new line when the next view would pass w, records each finished line's height
     * and free space, and returns the total height including top and bottom padding.
     */
    public final int measureLines(int w, int wSpec, int hSpec) {
        List<ImageItem> is = getItemInfoListInner();
        int index = 0, usedWidth = 0, lineHeight = 0, usedHeight = 0, size = is.size();
        for (int i = 0; i < size + 2; i++) {
            View itemView = null;
            if (i == 0) {
                itemView = findChildView(headerView);
            } else if (i == size + 1) {
                itemView = findChildView(footerView);
            } else {
                ImageItem item = is.get(i - 1);
                itemView = findItemView(item);
            }
            if (itemView == null || itemView.getVisibility() == View.GONE) continue;

            measureChildWithMargins(itemView, wSpec, 0, hSpec, 0);
            int itemWidth = itemView.getMeasuredWidth();
            int six = itemView.getMeasuredHeight();
            if (usedWidth > 0 && usedWidth + itemWidth > w) {
                lineHeights.put(index, lineHeight);
                lineFreeSpace.put(index, (w - usedWidth));
                index++;
                usedHeight += lineHeight + innerPaddingV;
                usedWidth = 0;
                lineHeight = six;
            }
            lineHeight = Math.max(lineHeight, six);
            // The gap is added after every view, including the last on a line, so free space
            // excludes one trailing gap. Example: w = 300, three views of 80, innerPaddingH = 10
            // gives usedWidth 270 and free space 30.
            usedWidth += itemWidth + innerPaddingH;
            // onLayout groups views by this tag, so a view without it is never laid out.
            itemView.setTag(R.id.tag_line_num, index);
        }
        // The last line's free space is always stored; its height is stored only if it holds a
        // measured view.
        lineFreeSpace.put(index, (w - usedWidth));
        if (lineHeight != 0) {
            lineHeights.put(index, lineHeight);
            usedHeight += lineHeight;
        }
        usedHeight += getPaddingBottom() + getPaddingTop();
        return usedHeight;
    }

    @Override
    public ImageItem createItemInfo(Object entry, int id) {
        return new ImageItem(new ViewHelperHolder(inflateItemView(entry)), entry, id);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = 0, top = getPaddingTop(), paddingStart = 0;
        boolean firstFit = this.firstFitAlign;
        int currentIdx = -1, firstLineOffset = 0;
        List<ImageItem> is = getItemInfoListInner();
        int size = is.size();
        for (int i = 0; i < size + 2; i++) {
            View itemView = null;
            if (i == 0) {
                itemView = headerView;
            } else if (i == size + 1) {
                itemView = footerView;
            } else {
                itemView = findItemView(is.get(i - 1));
            }

            if (itemView == null || itemView.getVisibility() == View.GONE) continue;

            int six = itemView.getMeasuredWidth();
            int siy = itemView.getMeasuredHeight();
            Object tag = itemView.getTag(R.id.tag_line_num);
            if (tag instanceof Integer) {
                int line = (int) tag;
                if (currentIdx != line) {
                    // Every line after the first starts below the previous line's height plus
                    // innerPaddingV.
                    if (line > 0) {
                        top += h + innerPaddingV;
                    }
                    int lineOffset = getLineOffset(line);
                    paddingStart = getPaddingStart() + lineOffset;
                    // The first line's offset is kept so the first item can be drawn without it
                    // when firstFitAlign is off.
                    if (currentIdx == -1) {
                        currentIdx = line;
                        firstLineOffset = lineOffset;
                    } else {
                        currentIdx = line;
                    }
                }
                // h keeps this line's height so the next line change can move top past it.
                h = lineHeights.get(line);
                int usedTop = top;
                // Vertical placement inside the line. Example: line height 60, view height 40 puts
                // a centered view 10 below the line top.
                if (isAlignBottom()) {
                    usedTop += h - siy;
                } else if (isAlignCenter()) {
                    usedTop += (h - siy) / 2;
                }
                // With firstFitAlign off, only the first laid-out view is pulled back to the start
                // padding; the rest of that line keeps its aligned x.
                if (firstFit) {
                    itemView.layout(paddingStart, usedTop, paddingStart + six, usedTop + siy);
                } else {
                    itemView.layout(paddingStart - firstLineOffset, usedTop, paddingStart - firstLineOffset + six, usedTop + siy);
                    firstFit = true;
                }
                paddingStart += six + innerPaddingH;
            }
        }
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        // The width is the spec size whatever its mode. Items wrap within that width minus start
        // and end padding.
        int usedHeight = 0;
        int w = MeasureSpec.getSize(wSpec);
        // itemView分配宽度
        int manageWidth = w - getPaddingStart() - getPaddingEnd();
        int usedMeasureHeight = measureLines((manageWidth), wSpec, hSpec);
        usedHeight += usedMeasureHeight + getBottomHeight();
        setMeasuredDimension(w, usedHeight);
    }
}
