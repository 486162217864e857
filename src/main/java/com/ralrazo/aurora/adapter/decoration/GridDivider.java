package com.ralrazo.aurora.adapter.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws grid lines around items laid out three per row. Row and column come from each child's
 * index among the currently attached children.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    public final int[] attrs = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Line thickness in pixels. It is used both as the drawn size and as the overlap at the left
     * edge.
     */
    public int dividerSize = 1;
    public Drawable divider;
    public Paint dividerPaint;

    public GridDivider(Context context) {
        // The drawable comes from the theme's listDivider attribute.
        TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;

            // Children 0 to 2 count as the first row and also get a line along their top edge. For
            // example, child 4 is in row 1, so it gets only a bottom line.
            if (i / 3 == 0) {
                // 第一行需要top
                final int top = child.getTop();
                final int bottom = top + dividerSize;

                // Starting dividerSize to the left of the child makes each horizontal line cover
                // the vertical line on the left edge.
                divider.setBounds(left - dividerSize, top, right, bottom);
                divider.draw(c);
                // The optional paint is drawn after the drawable, over the same rectangle.
                if (dividerPaint != null) {
                    c.drawRect(left - dividerSize, top, right, bottom, dividerPaint);
                }
            }

            // Every child gets a line just below its bottom margin, which also serves as the top
            // line of the next row.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left - dividerSize, top, right, bottom);
            divider.draw(c);
            if (dividerPaint != null) {
                c.drawRect(left - dividerSize, top, right, bottom, dividerPaint);
            }
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            // Children with index 0, 3, 6 and so on are in the first column and need a left edge
            // line as well as the usual right one.
            if (i % 3 == 0) {
                // 第一列
                final int left = child.getLeft();
                final int right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }

                // The right line is drawn inside the child's right edge, ending at right plus the
                // right margin.
                final int left2 = child.getRight() + params.rightMargin - dividerSize;
                final int right2 = left2 + dividerSize;
                divider.setBounds(left2, top, right2, bottom);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left2, top, right2, bottom, dividerPaint);
                }
                // The first-column child has already drawn its right line, so the shared path
                // below is skipped.
                continue;
            }

            final int left = child.getRight() + params.rightMargin - dividerSize;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

}
