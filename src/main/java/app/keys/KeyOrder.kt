package app.keys

/**
 * Orders keys by a previously recorded order, placing keys that were not recorded first.
 */
object KeyOrder {
    // Keys not yet recorded come first, followed by the recorded keys that are still present.
    fun mergeKeys(recordedKeys: List<String>, currentKeys: List<String>): List<String> {
        // Duplicates in either list are dropped, so each key appears at most once in the result.
        val currentSet = currentKeys.distinct().toSet()
        val retainedRecordedKeys = recordedKeys.distinct().filter { it in currentSet }
        // Example: recorded [a, b, c] and current [c, d, a] give added [d] and retained [a, c],
        // merged as [d, a, c].
        val addedKeys = currentKeys.distinct().filterNot { it in retainedRecordedKeys }
        return addedKeys + retainedRecordedKeys
    }

    fun sortByRecordedOrder(recordedKeys: List<String>, currentKeys: List<String>): List<String> {
        val order = mergeKeys(recordedKeys, currentKeys).withIndex().associate { it.value to it.index }
        return currentKeys.distinct().sortedWith(compareBy { order[it] ?: Int.MAX_VALUE })
    }

    fun reorderKeys(
        recordedKeys: List<String>,
        currentKeys: List<String>,
        visibleKeys: List<String>
    ): List<String>? {
        // Duplicate visible keys are rejected.
        if (visibleKeys.distinct().size != visibleKeys.size) return null
        val distinctCurrentKeys = currentKeys.distinct()
        if (!distinctCurrentKeys.containsAll(visibleKeys)) return null
        val arrangedKeys = mergeKeys(recordedKeys, distinctCurrentKeys).toMutableList()
        val visibleKeySet = visibleKeys.toSet()
        val reorderedVisibleKeys = visibleKeys.iterator()
        // Visible keys fill, in their new order, only the slots that visible keys held. Example:
        // arranged [a, b, c] with visible [c, a] becomes [c, b, a], and b keeps its position.
        for (index in arrangedKeys.indices) {
            if (arrangedKeys[index] in visibleKeySet && reorderedVisibleKeys.hasNext()) {
                arrangedKeys[index] = reorderedVisibleKeys.next()
            }
        }
        if (reorderedVisibleKeys.hasNext()) return null
        return arrangedKeys
    }
}
