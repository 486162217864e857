package app.dateorder

/**
 * itemKeysJson presumably holds the ordered keys that mergeOrder takes as recordedKeys.
 */
data class DateItemOrder(
    val dayDateInt: Int,
    val baseSortType: Int,
    val orderEpoch: Long,
    val itemKeysJson: String,
    val updateTime: Long,
)
