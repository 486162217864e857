package com.ralrazo.aurora.recognition

import app.calendar.TextRange

// Removes all ranges from the text, merging overlapping ones first; any out-of-bounds range leaves the text unchanged.
fun removeRanges(text: String, ranges: List<TextRange>): String {
    // A single invalid range, including an empty one, aborts the whole removal and returns the
    // text unchanged.
    if (ranges.any { it.start < 0 || it.end > text.length || it.start >= it.end }) return text

    val sorted = ranges
        .sortedBy { it.start }
        .fold(mutableListOf<TextRange>()) { acc, r ->
            val last = acc.lastOrNull()
            // Touching ranges merge too: [0,3) and [3,5) become [0,5).
            if (last != null && r.start <= last.end) {
                acc[acc.lastIndex] = TextRange(last.start, maxOf(last.end, r.end))
            } else {
                acc.add(r)
            }
            acc
        }

    // Removing from the end first keeps earlier offsets valid after each cut.
    return sorted.asReversed().fold(text) { acc, r ->
        acc.removeRange(r.start, r.end).toString()
    }
}
