package app.editor.span;

import com.ralrazo.aurora.editor.span.CustomUnderLineSpan;

public class UnderlineStyleHandler extends SpanStyleHandler {

    @Override
    public boolean matches(Object span) {
        // The cast relies on getSpans with CustomUnderLineSpan.class returning only that type.
        return matchesUnderline((CustomUnderLineSpan) span);
    }

    @Override
    public Class<? extends CustomUnderLineSpan> getSpanType() {
        return CustomUnderLineSpan.class;
    }

    public boolean matchesUnderline(CustomUnderLineSpan span) {
        // Every CustomUnderLineSpan counts as underline, since it has no variants to tell apart.
        return true;
    }

    @Override
    public CustomUnderLineSpan createSpan() {
        return new CustomUnderLineSpan();
    }
}
