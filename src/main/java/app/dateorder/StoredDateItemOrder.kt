package app.dateorder

/**
 * Saved item order for one day, with the sort type and epoch it was built under and its last
 * update time.
 */
data class StoredDateItemOrder(
    val dayDateInt: Int,
    val baseSortType: Int,
    val orderEpoch: Long,
    val itemKeys: List<String>,
    val updateTime: Long
)
