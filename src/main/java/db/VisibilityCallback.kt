package db

/**
 * Told when a fragment (or the view it controls) is shown or hidden.
 */
fun interface VisibilityCallback {
    fun onVisibilityChanged(show: Boolean)
}
