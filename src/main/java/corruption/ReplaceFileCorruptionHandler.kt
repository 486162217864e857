package corruption

import androidx.datastore.core.CorruptionException

/**
 * When corruption [CorruptionException] occurs we replace the existing data with new data
 * produced via [produceNewData]
 */
class ReplaceFileCorruptionHandler<T : Any?>(
    private val produceNewData: (CorruptionException) -> T
) {
    /**
     * The value returned by produceNewData replaces the corrupt data; anything it throws
     * propagates.
     */
    suspend fun handleCorruption(
        exc: CorruptionException
    ): T = produceNewData(exc)
}
