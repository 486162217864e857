package app.editor.bullet;

import android.text.Editable;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.ralrazo.aurora.editor.span.MyBulletSpan;
import com.ralrazo.aurora.utils.EditTextLineUtils;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TextChecks {
    // Keeps only targetSpan when a line carries several bullet spans.
    public static void removeOtherSpans(Editable text, MyBulletSpan[] bulletSpans, MyBulletSpan targetSpan) {
        // Zero or one span leaves nothing to drop.
        if (bulletSpans.length <= 1) return;
        for (MyBulletSpan span : bulletSpans) {
            if (targetSpan != span) {
                span.removeAllSpans(text);
            }
        }
    }

    public static void ignoreSpanned(Spanned spanned, String s) {}

    /**
     * Returns one more than the highest nlGroup among bullet spans, so a new group never matches
     * an existing one. With no spans, or null text, it returns 1.
     */
    public static int nextNlGroup(Editable text) {
        if (text == null || text.length() < 0) return 1;
        int maxGroup = 0;
        MyBulletSpan[] spans = text.getSpans(0, text.length(), MyBulletSpan.class);
        if (spans != null) {
            for (MyBulletSpan span : spans) {
                if (span != null) maxGroup = Math.max(maxGroup, span.getNlGroup());
            }
        }
        return maxGroup + 1;
    }

    /**
     * Line info for the cursor's line, or null when there is no text.
     */
    public static BulletSpanInfo getLineInfoAtCursor(EditText editText) {
        return getLineInfo(editText, EditTextLineUtils.getCurrentLineIndex(editText));
    }

    /**
     * Returns null for a null EditText, a negative line or empty text. As a side effect, every
     * bullet span on the line except the chosen one is removed.
     */
    public static BulletSpanInfo getLineInfo(EditText editText, int line) {
        if (editText != null && line >= 0) {
            Editable text = editText.getEditableText();
            if (text != null && text.length() > 0) {
                BulletSpanInfo lineInfo = new BulletSpanInfo();
                int lineStart = EditTextLineUtils.getLineStartOffset(editText, line);
                int lineEnd = EditTextLineUtils.getLineEndOffset(editText, line);
                lineInfo.setLine(line);
                lineInfo.setLineStart(lineStart);
                lineInfo.setLineEnd(lineEnd);
                MyBulletSpan[] spans = text.getSpans(lineStart, lineEnd, MyBulletSpan.class);
                if (spans != null && spans.length > 0) {
                    // Prefers a span starting exactly at lineStart and falls back to spans[0] when
                    // none does.
                    MyBulletSpan targetSpan = spans[0];
                    if (text.getSpanStart(targetSpan) != lineStart) {
                        int length = spans.length;
                        for (int i = 1; i < length; i++) {
                            if (text.getSpanStart(spans[i]) == lineStart) {
                                targetSpan = spans[i];
                                break;
                            }
                        }
                    }
                    // Runs before the span is stored so the line keeps a single bullet.
                    removeOtherSpans(text, spans, targetSpan);
                    lineInfo.setBulletSpan(targetSpan);
                }

                return lineInfo;
            }
            return null;
        }
        return null;
    }

    // Fits each line's bullet span to its line and renumbers the levels per group.
    public static void relevelBullets(EditText editText) {
        if (editText == null) return;
        Editable text = editText.getEditableText();
        if (text == null) return;
        if (text.length() >= 0) {
            List<BulletSpanInfo> list = new ArrayList<>();
            BulletSpanInfo lineInfo = new BulletSpanInfo();
            char[] chars = new char[text.length()];
            for (int i = 0; i < chars.length; i++) chars[i] = text.charAt(i);
            // Splits on '\n'; each line ends at its '\n', exclusive. For example, "ab\ncd" gives
            // [0,2) and [3,5).
            for (int i = 0; i < chars.length; i++) {
                char aChar = chars[i];
                if (aChar == '\n') {
                    lineInfo.setLineEnd(i);
                    list.add(lineInfo);
                    lineInfo = new BulletSpanInfo();
                    lineInfo.setLineStart(i + 1);
                }
            }
            // A trailing line is added only when non-empty, so "ab\n" yields only [0,2), and empty
            // text yields no lines.
            if (lineInfo.getLineStart() <= text.length() - 1) {
                lineInfo.setLineEnd(text.length());
                list.add(lineInfo);
            }
            for (BulletSpanInfo info : list) {
                MyBulletSpan[] spans = text.getSpans(info.getLineStart(), info.getLineEnd(), MyBulletSpan.class);
                if (spans != null && spans.length > 0) {
                    MyBulletSpan targetSpan = spans[0];
                    if (text.getSpanStart(targetSpan) != info.getLineStart()) {
                        int length = spans.length;
                        for (int i = 1; i < length; i++) {
                            if (text.getSpanStart(spans[i]) == info.getLineStart()) {
                                targetSpan = spans[i];
                                break;
                            }
                        }
                    }
                    removeOtherSpans(text, spans, targetSpan);
                    // A span not ending at its line's end is reapplied to exactly [lineStart,
                    // lineEnd), so each bullet covers its whole line.
                    if (text.getSpanEnd(targetSpan) != info.getLineEnd()) {
                        targetSpan.removeAllSpans(text);
                        targetSpan.applySpans(text, info.getLineStart(), info.getLineEnd());
                    }
                    info.setBulletSpan(targetSpan);
                }
            }

            // levelMapper keeps the last level given per nlGroup, and a missing key reads as 0.
            // Each group counts 1, 2, 3 in line order on its own, and lines without a bullet don't
            // reset the count.
            SparseIntArray levelMapper = new SparseIntArray();
            for (BulletSpanInfo info : list) {
                MyBulletSpan bulletSpan = info.getBulletSpan();
                if (bulletSpan != null) {
                    bulletSpan.setNlLevel(levelMapper.get(bulletSpan.getNlGroup()) + 1);
                    levelMapper.put(bulletSpan.getNlGroup(), bulletSpan.getNlLevel());
                }
            }
        } else {
            MyBulletSpan[] spans = text.getSpans(0, text.length(), MyBulletSpan.class);
            if (spans != null) for (MyBulletSpan span : spans) span.removeAllSpans(text);
        }
    }

    /**
     * A blank name keeps each span's name and only renumbers nlGroup.
     */
    public static void resetBulletNames(EditText editText, int nlGroup) {
        applyNlNameToText(editText, "", nlGroup);
    }

    // Splits bullet spans crossing index and returns the text before and after it.
    public static CharSequence[] splitSpansAt(Editable text, int index) {
        MyBulletSpan[] spans = text.getSpans(0, text.length(), MyBulletSpan.class);
        for (MyBulletSpan span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // Only spans strictly straddling index are split: the original keeps [spanStart,
            // index) and a copy takes [index, spanEnd). For example, [0,10) split at 4 becomes
            // [0,4) and [4,10).
            if (spanStart < index && spanEnd > index) {
                span.removeAllSpans(text);
                span.applySpans(text, spanStart, index);
                MyBulletSpan newSpan = new MyBulletSpan(span);
                newSpan.applySpans(text, index, spanEnd);
            }
        }
        // Taken after the split, so no bullet span crosses index.
        return new CharSequence[]{
                text.subSequence(0, index),
                text.subSequence(index, text.length())
        };
    }

    /**
     * Fits every line's bullet span to its line like relevelBullets, then numbers nlGroup's spans
     * 1, 2, 3 in line order; a blank name keeps existing names.
     */
    public static void applyNlName(Editable text, String name, int nlGroup) {
        if (text.length() < 0) {
            MyBulletSpan[] spans = text.getSpans(0, text.length(), MyBulletSpan.class);
            if (spans != null) {
                for (MyBulletSpan span : spans) {
                    span.removeAllSpans(text);
                }
            }
        } else {
            // Same line split as relevelBullets: lineEnd is the '\n' index, and an empty trailing
            // line is skipped.
            List<BulletSpanInfo> list = new ArrayList<>();
            BulletSpanInfo lineInfo = new BulletSpanInfo();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    lineInfo.setLineEnd(i);
                    list.add(lineInfo);
                    lineInfo = new BulletSpanInfo();
                    lineInfo.setLineStart(i + 1);
                }
            }
            if (lineInfo.getLineStart() <= text.length() - 1) {
                lineInfo.setLineEnd(text.length());
                list.add(lineInfo);
            }
            for (BulletSpanInfo info : list) {
                MyBulletSpan[] spans = text.getSpans(info.getLineStart(), info.getLineEnd(), MyBulletSpan.class);
                if (spans != null && spans.length > 0) {
                    MyBulletSpan targetSpan = spans[0];
                    if (text.getSpanStart(targetSpan) != info.getLineStart()) {
                        int length = spans.length;
                        for (int i = 1; i < length; i++) {
                            if (text.getSpanStart(spans[i]) == info.getLineStart()) {
                                targetSpan = spans[i];
                                break;
                            }
                        }
                    }
                    removeOtherSpans(text, spans, targetSpan);
                    if (text.getSpanEnd(targetSpan) != info.getLineEnd()) {
                        targetSpan.removeAllSpans(text);
                        targetSpan.applySpans(text, info.getLineStart(), info.getLineEnd());
                    }
                    info.setBulletSpan(targetSpan);
                }
            }

            // Renumbers the bullets of nlGroup in line order and applies the name if given.
            int index = 1;
            for (BulletSpanInfo info : list) {
                MyBulletSpan bulletSpan = info.getBulletSpan();
                if (bulletSpan != null && bulletSpan.getNlGroup() == nlGroup) {
                    // Spans already at the right level and name are left untouched.
                    if (index != bulletSpan.getNlLevel() || !(StringUtils.isBlank(name) || name.equals(bulletSpan.getNlName()))) {
                        // Bounds are read before removeAllSpans, because a detached span reports
                        // -1; the check before reapplying relies on that.
                        int spanStart = text.getSpanStart(bulletSpan);
                        int spanEnd = text.getSpanEnd(bulletSpan);
                        bulletSpan.removeAllSpans(text);
                        bulletSpan.setNlLevel(index);
                        if (!StringUtils.isBlank(name)) bulletSpan.setNlName(name);
                        if (spanStart >= 0 && spanEnd >= spanStart) bulletSpan.applySpans(text, spanStart, spanEnd);
                    }
                    // index advances only for this group's bullets, so other groups' lines take no
                    // numbers.
                    index++;
                }
            }
        }
    }

    /**
     * Does nothing for a null EditText or null text.
     */
    public static void applyNlNameToText(EditText editText, String name, int nlGroup) {
        if (editText == null) return;
        Editable text = editText.getEditableText();
        if (text == null) return;
        applyNlName(text, name, nlGroup);
    }
}
