package app.calendar

import com.ralrazo.aurora.recognition.RecognitionSafety
import kotlin.sequences.Sequence
import kotlin.text.MatchResult
import kotlin.text.Regex

/**
 * These short names only forward to the safe variants, so callers get the same guarded matching
 * either way.
 */
fun Regex.containsMatch(input: CharSequence): Boolean {
    return containsMatchSafe(input)
}

fun Regex.findFirst(input: CharSequence): MatchResult? {
    return findFirstSafe(input)
}

fun Regex.findAllMatches(input: CharSequence): Sequence<MatchResult> {
    return findAllSafe(input)
}

fun Regex.matchEntireInput(input: CharSequence): MatchResult? {
    return matchEntireSafe(input)
}

/**
 * Every safe variant passes the input through RecognitionSafety.guard before matching, so all
 * regex work in this package sees the guarded text instead of the raw input.
 */
fun Regex.containsMatchSafe(input: CharSequence): Boolean =
    this.containsMatchIn(RecognitionSafety.guard(input))

fun Regex.findFirstSafe(input: CharSequence): MatchResult? =
    this.find(RecognitionSafety.guard(input))

fun Regex.findAllSafe(input: CharSequence): Sequence<MatchResult> =
    this.findAll(RecognitionSafety.guard(input))

fun Regex.matchEntireSafe(input: CharSequence): MatchResult? =
    this.matchEntire(RecognitionSafety.guard(input))
