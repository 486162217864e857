package text.pool

import org.apache.commons.pool2.impl.GenericObjectPool
import org.apache.commons.pool2.impl.GenericObjectPoolConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared StringBuilder pool with the same limits as CalendarPool.
 */
object StringBuilderPool {

    private val pool: Lazy<GenericObjectPool<PooledStringBuilder>> = lazy { createPool() }

    /**
     * A concurrent map, so suffixFor may be called from several threads at once.
     */
    private val cache = ConcurrentHashMap<Int, String>()

    /**
     * Clearing on borrow means a builder returned with content is still empty for the next
     * borrower.
     */
    fun borrow(): PooledStringBuilder {
        return getPool().borrowObject().apply {
            getBuilder().clear()
        }
    }

    /**
     * Returns a cached "+index" suffix string, building and caching it on first call.
     */
    fun suffixFor(index: Int): String = cache.getOrPut(index) {
        // The string is built before use releases the builder, so the cached value stays valid
        // after the builder is reused. Example: index 3 gives "+3".
        borrow().use { pooled ->
            pooled.getBuilder().append("+").append(index).toString()
        }
    }

    fun getPool(): GenericObjectPool<PooledStringBuilder> {
        return pool.value
    }

    fun release(calendar: PooledStringBuilder) {
        getPool().returnObject(calendar)
    }

    private fun createPool(): GenericObjectPool<PooledStringBuilder> {
        val config = GenericObjectPoolConfig<PooledStringBuilder>()
        config.maxTotal = 1000
        config.maxIdle = 20
        config.minIdle = 4
        config.jmxEnabled = false
        return GenericObjectPool<PooledStringBuilder>(StringBuilderFactory(), config)
    }

}
