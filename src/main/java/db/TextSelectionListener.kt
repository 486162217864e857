package db

/**
 * Told when the selection of a memo editor field moves; textUpdated is true when the move came
 * with a text change.
 */
fun interface TextSelectionListener {
    fun onTextSelectionChanged(textUpdated: Boolean)
}
