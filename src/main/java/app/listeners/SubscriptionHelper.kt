package app.listeners

/** Listener of a [ListenerRegistry], told each time the registry's subject changes. */
fun interface SubscriptionHelper {
    fun onChanged()
}
