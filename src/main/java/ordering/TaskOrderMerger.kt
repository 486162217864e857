package ordering

/**
 * Writes a reordering of the visible tasks back into the whole stored order.
 */
object TaskOrderMerger {

    /**
     * storedKeys is the saved order (may be empty), currentKeys all tasks listed now and
     * visibleKeys the rows on screen in their new order. The slots the visible keys hold in the
     * order are refilled in the new order; every other key keeps its place. Returns null when the
     * visible keys repeat or are not all in the order.
     */
    fun mergeKeys(storedKeys: List<String>, currentKeys: List<String>, visibleKeys: List<String>): List<String>? {
        val base = TaskOrderSorter.mergeOrder(storedKeys, currentKeys)
        val visibleSet = visibleKeys.toSet()
        if (visibleSet.size != visibleKeys.size || !base.containsAll(visibleSet)) return null
        val queue = visibleKeys.iterator()
        return base.map { key -> if (key in visibleSet) queue.next() else key }
    }
}
