package db

/**
 * Told the memo editor's total text length after each change.
 */
fun interface TextCountListener {
    fun onTextCountChanged(count: Int)
}
