package app.calendar.model

/**
 * One user comment shown on a pro page: the author's name and the comment text, as string
 * resources.
 */
data class ProCommentItem(
    val authorResId: Int,
    val contentResId: Int,
)
