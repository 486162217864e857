package syncpref

/**
 * The default of one synced preference. type is the value's code: 1 Int, 2 Long, 3 String,
 * 4 Float, 5 Boolean.
 */
class SyncPrefDefault(
    val type: Int,
    val prefKey: String,
    val value: Any?,
)
