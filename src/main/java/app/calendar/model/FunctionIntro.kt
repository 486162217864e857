package app.calendar.model

/**
 * The three Int fields are resource IDs.
 */
data class FunctionIntro(val alias: String, val iconResId: Int, val titleResId: Int, val descResId: Int)
