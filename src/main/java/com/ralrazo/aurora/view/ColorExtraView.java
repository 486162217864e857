package com.ralrazo.aurora.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorberio.resimpl.skin.SkinHelper;

import calendar.agenda.calendarplanner.agendaplanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色面板
 *
 */
public class ColorExtraView extends RecyclerView {
    /**
     * Created in init and never reassigned by the shown code, yet the public methods still check
     * it for null.
     */
    public ColorAdapter adapter;
    public OnColorSelectListener listener;

    public ColorExtraView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ColorExtraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorExtraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so the grid is set up the same way whatever path inflates the
     * view. Items come out as 25dp cells with 8dp corners and no padding or gap, and the color
     * list is built fresh on each call.
     */
    private void init(Context context, AttributeSet attrs) {
        final int colorSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_25dp);
        final int corner = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
        List<Integer> colorList = buildColorList(context);
        adapter = new ColorAdapter(context, colorList, colorSize, false);
        adapter.setCorner(corner);
        adapter.setPadding(0);
        adapter.setGap(0);
        // Twelve columns, so the palette lays out as rows of twelve. Its first twelve entries are
        // white followed by shades down to black, which fills exactly the top row.
        setLayoutManager(new GridLayoutManager(context, 12, RecyclerView.VERTICAL, false));
        setAdapter(adapter);
        // With no item animator, the full rebinds from notifyDataSetChanged on each selection
        // change redraw in place without a fade.
        setItemAnimator(null);
    }

    @Nullable
    public Integer getSelectColor() {
        return adapter != null ? adapter.getSelectedColor() : null;
    }

    public void setBgColor(int bgColor) {
        if (adapter != null) {
            adapter.setBgColor(bgColor);
        }
    }

    public void setCorner(int corner) {
        if (adapter != null) {
            adapter.setCorner(corner);
        }
    }

    /**
     * Null clears the selection and scrolls nowhere. A color missing from the palette keeps the
     * earlier selection, and the view scrolls to that one if it is still listed.
     */
    public void setDefaultColor(Integer color) {
        if (adapter != null) {
            int index = adapter.selectColorIndex(color);
            if (index >= 0 && index < adapter.getItemCount()) {
                smoothScrollToPosition(index);
            }
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
        listener = onColorSelectListener;
    }

    /**
     * The order here is the grid order: 120 entries give ten full rows of twelve. Adding or
     * removing colors shifts every later cell, and a count that is not a multiple of twelve leaves
     * a partial last row.
     */
    public static List<Integer> buildColorList(Context context) {
        ArrayList<Integer> list = new ArrayList<>();

        list.add(ContextCompat.getColor(context, R.color.white));
        list.add(Color.parseColor("#FFEBEBEB"));
        list.add(Color.parseColor("#FFD6D6D6"));
        list.add(Color.parseColor("#FFC2C2C2"));
        list.add(Color.parseColor("#FFADADAD"));
        list.add(Color.parseColor("#FF999999"));
        list.add(Color.parseColor("#FF858585"));
        list.add(Color.parseColor("#FF707070"));
        list.add(Color.parseColor("#FF5C5C5C"));
        list.add(Color.parseColor("#FF474747"));
        list.add(Color.parseColor("#FF333333"));
        list.add(Color.parseColor("#FF000000"));
        list.add(Color.parseColor("#FF00374A"));
        list.add(Color.parseColor("#FF011D57"));
        list.add(Color.parseColor("#FF11053B"));
        list.add(Color.parseColor("#FF2E063D"));
        list.add(Color.parseColor("#FF3C071B"));
        list.add(Color.parseColor("#FF5C0701"));
        list.add(Color.parseColor("#FF5A1C00"));
        list.add(Color.parseColor("#FF583300"));
        list.add(Color.parseColor("#FF563D00"));
        list.add(Color.parseColor("#FF666100"));
        list.add(Color.parseColor("#FF4F5504"));
        list.add(Color.parseColor("#FF263E0F"));
        list.add(Color.parseColor("#FF004D65"));
        list.add(Color.parseColor("#FF012F7B"));
        list.add(Color.parseColor("#FF1A0A52"));
        list.add(Color.parseColor("#FF450D59"));
        list.add(Color.parseColor("#FF551029"));
        list.add(Color.parseColor("#FF831100"));
        list.add(Color.parseColor("#FF7B2900"));
        list.add(Color.parseColor("#FF7A4A00"));
        list.add(Color.parseColor("#FF785800"));
        list.add(Color.parseColor("#FF8D8602"));
        list.add(Color.parseColor("#FF6F760A"));
        list.add(Color.parseColor("#FF38571A"));
        list.add(Color.parseColor("#FF016E8F"));
        list.add(Color.parseColor("#FF0042A9"));
        list.add(Color.parseColor("#FF2C0977"));
        list.add(Color.parseColor("#FF61187C"));
        list.add(Color.parseColor("#FF791A3D"));
        list.add(Color.parseColor("#FFB51A00"));
        list.add(Color.parseColor("#FFAD3E00"));
        list.add(Color.parseColor("#FFA96800"));
        list.add(Color.parseColor("#FFA67B01"));
        list.add(Color.parseColor("#FFC4BC00"));
        list.add(Color.parseColor("#FF9BA50E"));
        list.add(Color.parseColor("#FF4E7A27"));
        list.add(Color.parseColor("#FF008CB4"));
        list.add(Color.parseColor("#FF0056D6"));
        list.add(Color.parseColor("#FF371A94"));
        list.add(Color.parseColor("#FF7A219E"));
        list.add(Color.parseColor("#FF99244F"));
        list.add(Color.parseColor("#FFE22400"));
        list.add(Color.parseColor("#FFDA5100"));
        list.add(Color.parseColor("#FFD38301"));
        list.add(Color.parseColor("#FFD19D01"));
        list.add(Color.parseColor("#FFF5EC00"));
        list.add(Color.parseColor("#FFC3D117"));
        list.add(Color.parseColor("#FF669D34"));
        list.add(Color.parseColor("#FF00A1D8"));
        list.add(Color.parseColor("#FF0061FD"));
        list.add(Color.parseColor("#FF4D22B2"));
        list.add(Color.parseColor("#FF982ABC"));
        list.add(Color.parseColor("#FFB92D5D"));
        list.add(Color.parseColor("#FFFF4015"));
        list.add(Color.parseColor("#FFFF6A00"));
        list.add(Color.parseColor("#FFFFAB01"));
        list.add(Color.parseColor("#FFFCC700"));
        list.add(Color.parseColor("#FFFEFB41"));
        list.add(Color.parseColor("#FFD9EC37"));
        list.add(Color.parseColor("#FF76BB40"));
        list.add(Color.parseColor("#FF01C7FC"));
        list.add(Color.parseColor("#FF3A87FD"));
        list.add(Color.parseColor("#FF5E30EB"));
        list.add(Color.parseColor("#FFBE38F3"));
        list.add(Color.parseColor("#FFE63B7A"));
        list.add(Color.parseColor("#FFFE6250"));
        list.add(Color.parseColor("#FFFE8648"));
        list.add(Color.parseColor("#FFFEB43F"));
        list.add(Color.parseColor("#FFFECB3E"));
        list.add(Color.parseColor("#FFFFF76B"));
        list.add(Color.parseColor("#FFE4EF65"));
        list.add(Color.parseColor("#FF96D35F"));
        list.add(Color.parseColor("#FF52D6FC"));
        list.add(Color.parseColor("#FF74A7FF"));
        list.add(Color.parseColor("#FF864FFD"));
        list.add(Color.parseColor("#FFD357FE"));
        list.add(Color.parseColor("#FFEE719E"));
        list.add(Color.parseColor("#FFFF8C82"));
        list.add(Color.parseColor("#FFFEA57D"));
        list.add(Color.parseColor("#FFFEC777"));
        list.add(Color.parseColor("#FFFED977"));
        list.add(Color.parseColor("#FFFFF994"));
        list.add(Color.parseColor("#FFEAF28F"));
        list.add(Color.parseColor("#FFB1DD8B"));
        list.add(Color.parseColor("#FF93E3FC"));
        list.add(Color.parseColor("#FFA7C6FF"));
        list.add(Color.parseColor("#FFB18CFE"));
        list.add(Color.parseColor("#FFE292FE"));
        list.add(Color.parseColor("#FFE393FA"));
        list.add(Color.parseColor("#FFF4A4C0"));
        list.add(Color.parseColor("#FFFFB5AF"));
        list.add(Color.parseColor("#FFFFC5AB"));
        list.add(Color.parseColor("#FFFED9A8"));
        list.add(Color.parseColor("#FFFFFBB9"));
        list.add(Color.parseColor("#FFF1F7B7"));
        list.add(Color.parseColor("#FFCDE8B5"));
        list.add(Color.parseColor("#FFCBF0FF"));
        list.add(Color.parseColor("#FFD2E2FE"));
        list.add(Color.parseColor("#FFD8C9FE"));
        list.add(Color.parseColor("#FFEFCAFE"));
        list.add(Color.parseColor("#FFF9D3E0"));
        list.add(Color.parseColor("#FFFFDAD8"));
        list.add(Color.parseColor("#FFFFE2D6"));
        list.add(Color.parseColor("#FFFEECD4"));
        list.add(Color.parseColor("#FFFEF1D5"));
        list.add(Color.parseColor("#FFFDFBDD"));
        list.add(Color.parseColor("#FFF6FADB"));
        list.add(Color.parseColor("#FFDEEED4"));

        return list;
    }

    public interface OnColorSelectListener {
        /**
         * The return value decides the outcome. True lets the adapter record code as selected and
         * rebind, while false leaves the selection unchanged.
         */
        boolean onColorSelect(Integer code);
    }

    public static class CircleView extends android.view.View {

        public int color;
        public boolean picked;
        public boolean drawCircle;

        public Paint fillPaint;
        public Paint strokePaint;
        public Paint backgroundPaint;
        public Paint borderPaint;

        public Rect bounds = new Rect();
        public RectF boundsF = new RectF();
        public Context context;

        public int strokeWidth;
        public int borderColor;
        public Drawable noneDrawable;
        public Drawable iconDrawable;
        public int noneColor;
        public int bgColor; // 背景色
        public int selectGap; // 选中间隔
        public int corner; // 圆角

        public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaints(context);
        }

        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaints(context);
        }

        public CircleView(Context context) {
            super(context);
            initPaints(context);
        }

        /**
         * Called from every constructor, and again from setColor when a paint is null. The null
         * checks keep a repeat call from replacing paints already configured, but backgroundPaint
         * is rebuilt each time.
         */
        public final void initPaints(Context context) {
            this.context = context;
            noneDrawable = ContextCompat.getDrawable(context, R.drawable.color_pick_none);
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.draw_icon_color_extra);
            final int primaryColor100 = SkinHelper.getPrimaryColor100FromContext(context);

            noneColor = ContextCompat.getColor(context, R.color.color_D9D9D9);
            borderColor = ContextCompat.getColor(context, R.color.color_D5DEE5);
            int borderSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
            strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);

            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(color);
                fillPaint.setStyle(Paint.Style.FILL);
            }
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(primaryColor100);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setStyle(Paint.Style.FILL);
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setColor(Color.parseColor("#14000000"));
                borderPaint.setStrokeWidth(borderSize);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Right and bottom are inset by the left and top padding, so a symmetric inset is
            // assumed. setViewPadding always sets all four sides equal.
            bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            boundsF.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());

            // Color 0 is the "none" cell: a rounded white background with the none drawable on
            // top. Every other value paints the whole canvas in the fill color, ignoring padding
            // and corner, with a square outline when picked.
            if (color == 0) {
                canvas.drawRoundRect(boundsF, corner, corner, backgroundPaint);
                noneDrawable.setBounds(bounds);
                noneDrawable.draw(canvas);
            } else {
                canvas.drawColor(fillPaint.getColor());
                if (picked) {
                    canvas.drawRect(boundsF, strokePaint);
                }
            }

        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setCorner(int corner) {
            this.corner = corner;
        }

        /**
         * This skips the repaint when the color is unchanged. fillPaint starts with color 0, so
         * the first call with 0 does nothing, and that matches onDraw's none path anyway.
         */
        public void setColor(int color) {
            if (this.color != color) {
                this.color = color;
                if (fillPaint == null || strokePaint == null) {
                    initPaints(context);
                }
                fillPaint.setColor(color);
                postInvalidate();
            }
        }

        public void setViewPadding(int padding) {
            setPadding(padding, padding, padding, padding);
        }

        public void setPicked(boolean picked) {
            if (this.picked != picked) {
                this.picked = picked;
                postInvalidate();
            }
        }

        public void setBgColor(Integer value) {
            bgColor = value;

        }

        public void setSelectGap(int gap) {
            selectGap = gap;
        }

        public void setDrawCircle(boolean drawCircle) {
            this.drawCircle = drawCircle;
        }

    }

    /**
     * This is a non-static inner class, so it reaches the enclosing view's listener for click
     * handling.
     */
    public class ColorAdapter extends Adapter<ColorViewHolder> {
        public Context context;
        public int itemSize;
        public boolean useCircle;
        public List<Integer> colors = new ArrayList<>();
        public Integer selectedColor = null;
        public int bgColor = 0;
        public int corner = 0;
        public int padding = 0;
        public int gap = 0;

        public ColorAdapter(Context context, List<Integer> colors, int itemSize, boolean useCircle) {
            // The application context is kept here, while item layouts are inflated with the
            // parent's context.
            this.context = context.getApplicationContext();
            this.itemSize = itemSize;
            this.useCircle = useCircle;
            setColors(colors);
        }

        @Nullable
        public Integer getSelectedColor() {
            return selectedColor;
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_extra_view_item, parent, false);
            return new ColorViewHolder(view, itemSize);
        }

        /**
         * The listener can veto a selection. With no listener set, every tap is accepted. view is
         * not used.
         */
        public final void selectColor(Integer code, View view) {
            boolean select = true;
            if (ColorExtraView.this.listener != null) {
                select = ColorExtraView.this.listener.onColorSelect(code);
            }
            if (select) {
                selectedColor = code;
                // Rebinding everything is the only shown way the old cell loses its picked outline
                // and the new one gains it.
                notifyDataSetChanged();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bindItem(final ColorViewHolder holder, int position) {
            // The color is compared with equals rather than ==, since boxed Integers outside the
            // small cached range would not be identical objects.
            final Integer color = colors.get(position);
            holder.circleView.setCorner(corner);
            holder.circleView.setBgColor(bgColor);
            holder.circleView.setPicked(color.equals(selectedColor));
            holder.circleView.setColor(color);

            // The click listener captures this position's color and is replaced on every bind, so
            // recycled holders never report a stale color.
            holder.itemView.setOnClickListener(v -> {
                selectColor(color, v);
            });

        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void setCorner(int corner) {
            this.corner = corner;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public void setGap(int gap2) {
            gap = gap2;
        }

        public void setPadding(int padding) {
            this.padding = padding;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setColors(List<Integer> colors2) {
            this.colors.clear();
            this.colors.addAll(colors2);
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public int selectColorIndex(Integer color) {
            if (color == null) {
                selectedColor = null;
                notifyDataSetChanged();
                return -1;
            }
            for (Integer item : colors) {
                if (item.equals(color)) {
                    selectedColor = color;
                    notifyDataSetChanged();
                    break;
                }
            }
            return colors.indexOf(selectedColor);
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public CircleView circleView;

        public ColorViewHolder(@NonNull View itemView, int itemSize) {
            super(itemView);
            circleView = itemView.findViewById(R.id.circleView);
        }

    }

}
