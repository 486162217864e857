package app.calendar.model

/**
 * Keeps a list and a key lookup side by side. Mutating them directly bypasses the sync these
 * methods maintain.
 */
abstract class KeyedList<T : Any> {
    val items = ArrayList<T>()
    val itemsByKey = HashMap<String, T>()

    fun getByKey(key: String): T? {
        return itemsByKey[key]
    }

    fun remove(item: T) {
        items.remove(item)
        itemsByKey.remove(getKey(item))
    }

    fun replaceAll(newList: List<T>) {
        items.clear()
        items.addAll(newList)
        itemsByKey.clear()
        for (item in items) {
            itemsByKey[getKey(item)] = item
        }
    }

    abstract fun getKey(item: T): String

    /**
     * An item equal to one already in the list is not added twice, but its key entry is still
     * overwritten. Two unequal items with the same key both stay in the list while the map holds
     * only the last.
     */
    fun add(item: T) {
        if (!items.contains(item)) {
            items.add(item)
        }
        itemsByKey[getKey(item)] = item
    }

}
