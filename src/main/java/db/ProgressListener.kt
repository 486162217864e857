package db

/**
 * Told how many of the calendars (or task lists) of an account have been read so far.
 */
fun interface ProgressListener {
    fun onProgress(progress: Int, total: Int)
}
