package com.ralrazo.aurora.recognition

/**
 * Runs its models in order, each continuing where the previous ended; all must succeed.
 */
open class RecognitionMatcher(
    val modelType: ModelType,
    matchModels: Array<out MatchModel>,
    private val filter: ((RecognitionMatcher) -> Boolean)? = null,
) {

    val models: List<MatchModel> = matchModels.toList()
    var minLength: Int? = null
        set(value) {
            // Negative lengths are clamped to 0.
            field = if (value == null) null else if (value < 0) 0 else value
        }

    var resultValue: Int? = null
        private set
    var matchEnd: Int? = null
        private set

    fun match(charSequence: CharSequence, index: Int): Int {
        resultValue = null
        matchEnd = null

        var currentIndex = index
        for (model in models) {
            // Each model is reset before use so state from an earlier attempt does not leak in.
            model.reset()
            currentIndex = model.matchForward(charSequence, currentIndex)
            if (currentIndex == -1) return -1

            // resultValue takes the first model's start that is not null, skipping leading
            // whitespace.
            if (resultValue == null) {
                val start = model.matchStart
                if (start != null) resultValue = start
            }
        }

        if (currentIndex != -1) {
            // The filter runs after all models succeed and can read resultValue and the models'
            // state.
            if (filter != null && !filter.invoke(this)) {
                return -1
            }

            if (resultValue == null) {
                // Falls back to the input index when no model reported a start.
                resultValue = index
            }
            matchEnd = currentIndex
        }

        return currentIndex
    }

    fun matchBackward(charSequence: CharSequence, index: Int): Int {
        resultValue = null

        var currentIndex = index
        for (model in models) {
            model.reset()
            currentIndex = model.matchBackward(charSequence, currentIndex)
            if (currentIndex == -1) return -1
        }

        if (currentIndex != -1) {
            // matchEnd is not cleared up front here, so a failed backward match leaves the earlier
            // value.
            matchEnd = index
            resultValue = currentIndex
        }

        return currentIndex
    }

}
