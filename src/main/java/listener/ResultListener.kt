package listener

/**
 * Receives the result of an asynchronous step, such as switching the contacts sync on or off.
 */
fun interface ResultListener<T> {
    fun onResult(result: T)
}
