package ordering

/**
 * The manual order of the all-tasks list, kept as a list of task keys.
 */
object TaskOrderSorter {

    /**
     * Drops stored keys whose task is no longer listed and puts keys that are new to the order in
     * front, in their incoming order, so a newly added task shows at the top.
     */
    fun mergeOrder(storedOrder: List<String>, keys: List<String>): List<String> {
        val current = keys.toSet()
        val kept = storedOrder.distinct().filter { it in current }
        val keptSet = kept.toSet()
        val added = keys.distinct().filterNot { it in keptSet }
        return added + kept
    }

    /**
     * The keys in the order to show: those in order first, as ordered, then any key the order does
     * not hold, in its incoming place.
     */
    fun buildOrder(order: List<String>, keys: List<String>): List<String> {
        val current = keys.toSet()
        val ordered = order.distinct().filter { it in current }
        val orderedSet = ordered.toSet()
        return ordered + keys.distinct().filterNot { it in orderedSet }
    }
}
