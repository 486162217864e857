package com.ralrazo.aurora.editor.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A list item of the memo editor. The span covers one line, which starts with a space; that space
 * is replaced by {@link #myImageSpan}, which draws the marker: a check box for a "todo" list, the
 * item number for an "ol" list and a dot otherwise. Items of one list share nlGroup and nlName, and
 * nlLevel is the item's number within the group.
 */
public class MyBulletSpan extends BulletSpan {
    private final EditText editText;
    private String nlName;
    private int nlLevel;
    private int nlGroup;
    private boolean checked;
    public final MarkerSpan myImageSpan = new MarkerSpan();

    public MyBulletSpan(EditText editText, String nlName, int nlLevel, int nlGroup, boolean checked) {
        this.editText = editText;
        this.nlName = nlName;
        this.nlLevel = nlLevel;
        this.nlGroup = nlGroup;
        this.checked = checked;
    }

    public MyBulletSpan(MyBulletSpan other) {
        this(other.editText, other.nlName, other.nlLevel, other.nlGroup, other.checked);
    }

    public String getNlName() {
        return nlName;
    }

    public void setNlName(String nlName) {
        this.nlName = nlName;
    }

    public int getNlLevel() {
        return nlLevel;
    }

    public void setNlLevel(int nlLevel) {
        this.nlLevel = nlLevel;
    }

    public int getNlGroup() {
        return nlGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Stores the state and redraws the editor so the check box shows it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (editText != null) {
            editText.invalidate();
        }
    }

    /**
     * Puts this span on [start, end) and its marker on the first character of that range.
     */
    public void applySpans(Spannable text, int start, int end) {
        if (start < 0 || end > text.length() || start > end) return;
        text.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (start < end) {
            text.setSpan(myImageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void removeAllSpans(Spannable text) {
        text.removeSpan(myImageSpan);
        text.removeSpan(this);
    }

    /**
     * The marker is drawn by {@link #myImageSpan}, so no margin or dot of BulletSpan is drawn.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end, boolean first,
                                  Layout layout) {
    }

    /**
     * Draws the list marker in place of the line's leading space and remembers where it was drawn,
     * so a tap on a check box can be recognised.
     */
    public class MarkerSpan extends ReplacementSpan {
        private final RectF bounds = new RectF();
        private boolean printMode;

        public void setPrintMode(boolean printMode) {
            this.printMode = printMode;
        }

        /**
         * x and y are in the text's coordinates; a small slop of a quarter of the marker is allowed
         * around it.
         */
        public boolean isTouched(MotionEvent event, float x, float y) {
            if (bounds.isEmpty()) return false;
            float slop = bounds.width() / 4f;
            return x >= bounds.left - slop && x <= bounds.right + slop
                    && y >= bounds.top - slop && y <= bounds.bottom + slop;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.getTextSize() * 1.5f);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            float size = paint.getTextSize();
            float box = size * 0.8f;
            float left = x + size * 0.2f;
            float boxTop = y - box + paint.descent() / 2f;
            bounds.set(left, boxTop, left + box, boxTop + box);
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldStroke = paint.getStrokeWidth();
            if (printMode) {
                paint.setColor(Color.BLACK);
            }
            if ("todo".equals(nlName)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(size / 12f);
                canvas.drawRoundRect(bounds, box / 6f, box / 6f, paint);
                if (checked) {
                    canvas.drawLine(left + box * 0.2f, boxTop + box * 0.5f,
                            left + box * 0.42f, boxTop + box * 0.72f, paint);
                    canvas.drawLine(left + box * 0.42f, boxTop + box * 0.72f,
                            left + box * 0.8f, boxTop + box * 0.28f, paint);
                }
            } else if ("ol".equals(nlName)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(nlLevel + ".", left, y, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), box / 5f, paint);
            }
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldStroke);
        }
    }
}
