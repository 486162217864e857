package com.lorberio.libbase.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorberio.libbase.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wrapping flow layout: children fill a line left to right and continue on a new line when the
 * width runs out.
 */
public class AutoLineLinearLayout extends LinearLayout {
    //line remainders
    public final HashMap<Integer, Integer> lineRemainders = new HashMap<>();
    //alignment flags: 1 start, 2 center, 4 end, 0x10 bottom
    public int contentAlignment;
    //false keeps the first child at the start edge
    public boolean firstFitAlign = true;
    public int innerPaddingH;
    public int innerPaddingV;
    //heights for lines
    public final SparseIntArray lineHeights = new SparseIntArray();

    public AutoLineLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoLineLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AutoLineLinearLayout(@NonNull Context context) {
        super(context);
        readAttributes(context, null);
    }

    public static boolean isLayoutRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL;
    }

    public boolean isAlignBottom() {
        // Bit 0x10 is tested on its own, so it can combine with a horizontal flag.
        return (contentAlignment & 0x10) == 0x10;
    }

    public boolean isAlignCenter() {
        // A bitwise test, so contentAlignment 2 | 0x10 also counts as centered and bottom both;
        // bottom wins in onLayout.
        return (contentAlignment & 2) == 2;
    }

    /**
     * 获取横向偏移量
     *
     * @param lineNum 行索引
     */
    public final int getLineOffset(int lineNum) {
        int align = contentAlignment;
        // Only the exact values 1 and 4 are swapped; a value with 0x10 set is left unchanged.
        if (isRtl()) {
            // start and end swap in RTL
            if (contentAlignment == 1) {
                align = 4;
            } else if (contentAlignment == 4) {
                align = 1;
            }
        }

        if (align == 0) {
            return 0;
        }

        // 不是居中，就是居右
        Integer configuration = lineRemainders.get(lineNum);
        if (configuration != null) {
            // The comparisons use ==, so a combined value such as 0x12 gives offset 0.
            if (align == 2) {
                return configuration / 2;
            } else if (align == 4) {
                return configuration;
            }
        }

        return 0;
    }

    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ||
                isLayoutRtlLocale();
    }

    /**
     * 获取容器的高度
     */
    public final int measureContent(int expectedContentWidth, int fitWidthSpec, int fitHeightSpec) {
        // 容器高度
        int containerHeight = 0;
        // 行索引
        int lineNum = 0;
        // 行高
        int lineHeight = 0;
        int lineWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                // 定位错误、忽略不显示的View
                continue;
            }
            measureChildWithMargins(child, fitWidthSpec, 0, fitHeightSpec, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child wider than the whole width still gets the first line to itself when
            // lineWidth is 0. Example: width 300 with children 120, 120, 120 and innerPaddingH 10
            // breaks before the third child at 250 + 120.
            if (lineWidth > 0 && childWidth + lineWidth > expectedContentWidth) {
                // 宽度不够了，跳转到下一行
                lineHeights.put(lineNum, lineHeight);
                // The remainder leaves out the trailing innerPaddingH of the last child. Example:
                // 300 - 260 = 40.
                lineRemainders.put(lineNum, expectedContentWidth - lineWidth);
                lineNum++;
                // 记录前面行的容器总高度
                containerHeight += innerPaddingV + lineHeight;
                // 宽度复位
                lineWidth = 0;
                // 高度复位
                lineHeight = childHeight;
            }
            lineHeight = Math.max(lineHeight, childHeight);
            lineWidth += childWidth + innerPaddingH;
            // Stores the line index on the child for onLayout; children without it are skipped
            // when laid out.
            child.setTag(R.id.tag_line_num, lineNum);
        }
        // 最后一行高度
        lineRemainders.put(lineNum, expectedContentWidth - lineWidth);
        // Empty or all-GONE content gives just the vertical padding, with no line height stored.
        if (lineHeight != 0) {
            lineHeights.put(lineNum, lineHeight);
            containerHeight += lineHeight;
        }
        containerHeight += getPaddingBottom();
        containerHeight += getPaddingTop();
        return containerHeight;
    }

    public void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        @SuppressLint("CustomViewStyleable") TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.AutoLineLinearLayout);
        firstFitAlign = attr.getBoolean(R.styleable.AutoLineLinearLayout_firstFitAlign, firstFitAlign);
        // 0 means no horizontal offset; line remainders are still recorded.
        contentAlignment = attr.getInt(R.styleable.AutoLineLinearLayout_contentAlignment, 0);
        innerPaddingH = attr.getDimensionPixelOffset(R.styleable.AutoLineLinearLayout_innerPaddingH, 0);
        innerPaddingV = attr.getDimensionPixelOffset(R.styleable.AutoLineLinearLayout_innerPaddingV, 0);
        attr.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean first = true;
        boolean align = firstFitAlign;
        // 当前行内容的 Y 轴坐标
        int y = getPaddingTop();
        // 当前行内容的 X 轴坐标
        int x = 0;
        // 首行 X 轴偏移量
        int firstLineOffset = 0;
        int currentLine = -1;
        int currentLineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                // 定位错误、忽略不显示的View
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Skips children never measured by measureContent, since these have no line tag.
            if (!(child.getTag(R.id.tag_line_num) instanceof Integer)) {
                continue;
            }
            int lineNum = (Integer) child.getTag(R.id.tag_line_num);
            boolean newLine = currentLine != lineNum;
            if (newLine) {
                // 换行
                currentLine = lineNum;
                if (currentLine > 0) {
                    // The line index starts from 0, so the first line adds no vertical gap.
                    y += currentLineHeight + innerPaddingV;
                }
                int offset = getLineOffset(lineNum);
                if (first) {
                    firstLineOffset = offset;
                }
                // Uses the start padding as the left edge even in RTL, so only the offset changes
                // for right-to-left layouts.
                x = offset + getPaddingStart();
            }
            if (first) {
                // 处理首行
                first = false;
            }
            currentLineHeight = lineHeights.get(lineNum);
            int top;
            // 元素是否居下
            if (isAlignBottom()) {
                top = y + currentLineHeight - childHeight;
            } else if (isAlignCenter()) {
                // 元素是否居中
                top = y + ((currentLineHeight - childHeight) / 2);
            } else {
                top = y;
            }
            if (align) {
                // 对齐、后续元素正常流式计算
                child.layout(x, top, x + childWidth, top + childHeight);
            } else {
                // 以首行为基准
                int offset = x - firstLineOffset;
                child.layout(offset, top, offset + childWidth, top + childHeight);
                // 不对齐、后续元素保持进行对齐计算
                align = true;
            }
            x += childWidth + innerPaddingH;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 给子元素预留的区域
        int expectedContentWidth = widthSize - getPaddingStart() - getPaddingEnd();
        // 计算整个容器可使用区域
        int parentWidth = widthSize;
        // Children's line tags and the line tables are written here, so onLayout relies on
        // onMeasure having run first.
        int parentHeight = measureContent(expectedContentWidth, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
