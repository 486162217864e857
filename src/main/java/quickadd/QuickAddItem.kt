package quickadd

/** A quick-add shortcut the widget gallery offers: its key, the link path it opens, icon and label. */
class QuickAddItem(
    val key: String,
    val path: String,
    val iconRes: Int,
    val titleRes: Int,
)
