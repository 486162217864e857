package quickadd

/**
 * One quick-add shortcut offered on the widget screen: its key ("quick_add_event",
 * "quick_add_note", "quick_add_task"), icon and title.
 */
class QuickAddItem(
    val key: String,
    val iconRes: Int,
    val titleRes: Int,
)
