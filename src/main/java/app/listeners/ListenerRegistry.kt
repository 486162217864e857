package app.listeners

class ListenerRegistry {
    private val listeners = ArrayList<SubscriptionHelper>()

    fun addListener(listener: SubscriptionHelper) {
        listeners.add(listener)
    }

    fun notifyChanged() {
        // Walks from the last index down, so a listener that removes itself during onChanged does
        // not shift the entries still to be visited.
        var index = listeners.lastIndex
        while (index >= 0) {
            listeners[index].onChanged()
            index--
        }
    }

    fun removeListener(listener: SubscriptionHelper) {
        listeners.remove(listener)
    }
}
