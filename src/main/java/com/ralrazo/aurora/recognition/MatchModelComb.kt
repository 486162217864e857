package com.ralrazo.aurora.recognition

/**
 * A recognition pattern: its models are matched one after another as in RecognitionMatcher.
 * The pattern finders of CharSequenceMatch read start() as the index where a match stops, which
 * is where the next pattern is looked for, and end() as the index of the match's first char,
 * which they move left with setEnd to take in a leading "from" or range marker.
 */
open class MatchModelComb(
    modelType: ModelType,
    matchModels: Array<out MatchModel>,
    validator: ((RecognitionMatcher) -> Boolean)? = null,
) : RecognitionMatcher(modelType, matchModels, validator) {

    private var end: Int? = null

    fun type(): ModelType = modelType

    fun start(): Int? = matchEnd

    fun end(): Int? = end

    fun setEnd(end: Int?) {
        this.end = end
    }

    /**
     * Matches forward from index; returns the index after the match, or -1.
     */
    fun indexOfMatch(text: CharSequence, index: Int): Int {
        val result = match(text, index)
        if (result != -1) end = resultValue
        return result
    }

    /**
     * Matches backward from index inclusive; returns the index of the match's first char, or -1.
     */
    fun indexOfMatchBefore(text: CharSequence, index: Int): Int {
        val result = matchBackward(text, index)
        if (result != -1) end = resultValue
        return result
    }
}
