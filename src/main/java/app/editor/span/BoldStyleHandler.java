package app.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * @Description: BoldStyleHandler.java 用于处理粗体相关操作
 */
public class BoldStyleHandler extends SpanStyleHandler {
    @Override
    public boolean matches(Object span) {
        // The cast relies on spans coming from getSpans with getSpanType, which only returns
        // StyleSpan objects.
        return matchesBold((StyleSpan) span);
    }

    @Override
    public Class<? extends StyleSpan> getSpanType() {
        return StyleSpan.class;
    }

    public boolean matchesBold(StyleSpan span) {
        // Plain equality means a BOLD_ITALIC span does not count as bold.
        return span.getStyle() == Typeface.BOLD;
    }

    @Override
    public StyleSpan createSpan() {
        return new StyleSpan(Typeface.BOLD);
    }
}
