package app.editor.span;

import android.text.Editable;
import android.text.Spanned;
import android.util.Pair;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description: SpanStyleHandler.java
 * 标记内容抽象类，主要用于添加和移除不同风格的文字修饰
 */
public abstract class SpanStyleHandler {

    // Editable 是可编辑的文本接口，支持对文本的编辑，比如添加，删除文本
    public void applyStyle(Editable editable, int start, int end) {
        // This toggles the style on [start, end). If one matching span covers the whole range, it
        // is trimmed to the selected range, so only the selected part loses the style.
        Class<? extends Object> spanType = getSpanType();
        // 用来存放当前文本范围内的指定类型的 Span。
        final Object[] spans = getSpansInRange(editable, start, end, spanType);

        Object matchingSpan = null;


        if (spans.length > 0) {
            // 从 spans 数组中遍历，寻找覆盖指定范围的 Span。
            for (Object span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // The first span that fully covers the range is preferred over partial overlaps.
                if (spanStart <= start && spanEnd >= end) {
                    matchingSpan = span;
                    break;
                }
            }
            // 如果没有找到覆盖范围的，选择 spans 数组中的最后一个作为替代。
            if (matchingSpan == null) {
                matchingSpan = spans[spans.length - 1];
            }
        }

        // 如果范围内没有该类型的 Span，那么调用 addSpanSegment 来添加一个新的 Span。
        if (matchingSpan == null) {
            addSpanSegment(editable, start, end, spanType);
            return;
        }
        int matchingSpanStart = editable.getSpanStart(matchingSpan);
        int matchingSpanEnd = editable.getSpanEnd(matchingSpan);

        // 如果 Span 完全覆盖指定范围
        if (matchingSpanStart <= start && matchingSpanEnd >= end) {
            if (matches(matchingSpan)) {
                // 当前已有该样式 -> 取消该样式
                trimSpans(editable, start, end, spanType, true);
            } else {
                trimSpans(editable, matchingSpanStart, matchingSpanEnd, spanType, true);
                addSpanSegment(editable, start, end, spanType);
            }
        } else {
            // With only partial overlap, the range is styled and merged with neighbouring spans.
            addSpanSegment(editable, start, end, spanType);
        }
    }


    // 判断匹配的span对象
    public abstract boolean matches(Object span);

    // 获取Span的类型
    public abstract Class<? extends Object> getSpanType();

    public Object[] getSpansInRange(Editable editable, int start, int end,
                                    Class<? extends Object> spanType) {
        // getSpans also returns spans that only touch start or end, so adjacent spans count as in
        // range.
        Object[] spans = editable.getSpans(start, end, spanType);
        List<? extends Object> list = Arrays.stream(spans)
                .filter(this::matches)
                .collect(Collectors.toList());
        // The result is a typed array of spanType, so it may be cast to that array type. An empty
        // result gives a zero-length array.
        return list.toArray((Object[]) Array.newInstance(spanType, list.size()));
    }


    // 创建特殊风格的SPAN对象 比如粗体BOLD/斜体ITALIC
    public abstract Object createSpan();

    public final void removeSpans(Editable editable, int start, int end,
                                  Class<? extends Object> spanType) {
        Object[] spans = getSpansInRange(editable, start, end, spanType);
        for (Object span : spans) {
            editable.removeSpan(span);
        }
    }

    /*
     * 为指定范围添加样式，并与两端相接的同类型 Span 合并
     *
     * @param start    the start of the segment and the new style
     * @param end      the end of the segment and the new style
     * @param spanType the type of the span we will apply
     */
    public final void addSpanSegment(Editable editable, int start, int end,
                                     Class<? extends Object> spanType) {
        // check for spans at the beginning and the end
        Object[] spansAtStart = getSpansInRange(editable, start, start, spanType);
        Object firstSpanAtStart = spansAtStart.length > 0 ? spansAtStart[0] : null;

        Object[] spansAtEnd = getSpansInRange(editable, end, end, spanType);
        Object firstSpanAtEnd = spansAtEnd.length > 0 ? spansAtEnd[0] : null;

        // Positions of a null or unattached span are -1. They are only used below after a null
        // check.
        int startOfSpanAtStart = editable.getSpanStart(firstSpanAtStart);
        int endOfSpanAtStart = editable.getSpanEnd(firstSpanAtStart);

        int startOfSpanAtEnd = editable.getSpanStart(firstSpanAtEnd);
        int endOfSpanAtEnd = editable.getSpanEnd(firstSpanAtEnd);

        // 从指定范围中去除该类型对象
        removeSpans(editable, start, end, spanType);

        // When spans touch both ends, one new span replaces them, running from the start of the
        // first to the end of the last.
        if (firstSpanAtStart != null && firstSpanAtEnd != null) {
            if (endOfSpanAtStart != startOfSpanAtEnd) {
                // A zero-length span gets INCLUSIVE_INCLUSIVE so text typed at that point takes
                // the style. For example, a span at 3..3 becomes 3..4 after one character is
                // typed. Other spans grow only at their end.
                editable.setSpan(createSpan(), startOfSpanAtStart,
                        endOfSpanAtEnd,
                        (startOfSpanAtStart == endOfSpanAtEnd) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                editable.setSpan(createSpan(), startOfSpanAtStart,
                        endOfSpanAtEnd,
                        (startOfSpanAtStart == endOfSpanAtEnd) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        } else if (firstSpanAtStart != null) {
            editable.setSpan(createSpan(), startOfSpanAtStart,
                    end,
                    (startOfSpanAtStart == end) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (firstSpanAtEnd != null) {
            editable.setSpan(createSpan(), start,
                    endOfSpanAtEnd,
                    (start == endOfSpanAtEnd) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            editable.setSpan(createSpan(), start, end,
                    (start == end) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    public void trimSpans(Editable editable, int start, int end,
                          Class<? extends Object> spanType, boolean removeSpanAfterTrimming) {
        Object[] nearbySpans = getSpansInRange(editable, start, end, spanType);

        if (nearbySpans.length <= 0) {
            return;
        }

        if (removeSpanAfterTrimming) {
            Object firstSpan = nearbySpans[0];
            if (firstSpan == null) {
                return;
            }

            int startOfFirstSpan = editable.getSpanStart(firstSpan);
            int endOfFirstSpan = editable.getSpanEnd(firstSpan);

            // For example, with a span at 2..5 and start 6, the span is set back to 2..6.
            if (start >= endOfFirstSpan) {  // 起点在 Span 之后：把该 Span 重新设到起点为止
                editable.removeSpan(firstSpan);
                editable.setSpan(firstSpan, startOfFirstSpan, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (start == startOfFirstSpan && end == endOfFirstSpan) {
                // 范围与 Span 完全相同：直接移除
                editable.removeSpan(firstSpan);
            } else if (start > startOfFirstSpan && end < endOfFirstSpan) {
                // 范围在 Span 内部：拆分为前后两段
                editable.removeSpan(firstSpan);
                // 添加新span
                Object span = createSpan();

                /* 排除尾随空格 */
                int possibleEndPoint = start - 1;
                // For example, with span 0..10, range 5..7 and a space at 4, the pieces become
                // 0..4 and 7..10. Index 0 is never checked.
                if (possibleEndPoint > 0) {
                    Character character = editable.charAt(possibleEndPoint);
                    // 如果最后一个字符是空格，我们不给这个空格应用样式
                    if (character == ' ') {
                        start = possibleEndPoint;
                    }
                }

                editable.setSpan(span,
                        startOfFirstSpan,
                        start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                editable.setSpan(createSpan(),
                        end,
                        endOfFirstSpan,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (start == startOfFirstSpan && end < endOfFirstSpan) {
                // 起点相同：保留范围之后的部分
                editable.removeSpan(firstSpan);
                // For example, span 0..10 with range 0..4 leaves a span at 4..10.
                editable.setSpan(createSpan(), end, endOfFirstSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (start > startOfFirstSpan && end == endOfFirstSpan) {
                // 终点相同：保留范围之前的部分
                editable.removeSpan(firstSpan);
                // For example, span 0..10 with range 6..10 leaves a span at 0..6.
                editable.setSpan(createSpan(), startOfFirstSpan, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // 截断最外侧的两个 Span，使指定范围内不再有该样式
            Pair<Object, Object> outerSpans = findOuterSpans(editable, nearbySpans);
            Object firstSpan = outerSpans.first;
            Object lastSpan = outerSpans.second;
            // Only the earliest-starting and latest-ending spans are moved. Spans lying between
            // them are left unchanged.
            int firstDone = editable.getSpanStart(firstSpan);
            int lastEnd = editable.getSpanEnd(lastSpan);

            // move these and set their new spans
            editable.removeSpan(firstSpan);
            // The first span now ends at start and stays end-inclusive, so typing at start
            // continues the style.
            editable.setSpan(firstSpan, firstDone, start,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            editable.removeSpan(lastSpan);
            // The last span now begins at end and does not grow at either edge.
            editable.setSpan(lastSpan, end, lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // 找出起点最靠前和终点最靠后的 Span
    public Pair<Object, Object> findOuterSpans(Editable editable, Object[] nearbySpans) {
        // Callers pass a non-empty array; trimSpans returns earlier when nothing is found.
        Object firstSpan = nearbySpans[0];
        Object lastSpan = firstSpan;
        if (nearbySpans.length > 0) {
            int firstStart = editable.getSpanStart(firstSpan);
            int firstEnd = editable.getSpanEnd(firstSpan);

            for (Object span : nearbySpans) {
                int newStart = editable.getSpanStart(span);
                int newEnd = editable.getSpanEnd(span);

                // The earliest start and latest end are tracked separately, so both results may be
                // the same span.
                if (newStart < firstStart) {
                    firstSpan = span;
                    firstStart = newStart;
                }

                if (newEnd > firstEnd) {
                    lastSpan = span;
                    firstEnd = newEnd;
                }
            }
        }

        return Pair.create(firstSpan, lastSpan);
    }
}
