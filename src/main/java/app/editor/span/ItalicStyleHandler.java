package app.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicStyleHandler extends SpanStyleHandler {

    @Override
    public boolean matches(Object span) {
        // The cast relies on spans coming from getSpans with getSpanType, which only returns
        // StyleSpan objects.
        return matchesItalic((StyleSpan) span);
    }

    @Override
    public Class<? extends StyleSpan> getSpanType() {
        return StyleSpan.class;
    }

    public boolean matchesItalic(StyleSpan span) {
        // Plain equality means a BOLD_ITALIC span does not count as italic.
        return span.getStyle() == Typeface.ITALIC;
    }

    @Override
    public StyleSpan createSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }
}
