package text.pool

/**
 * Wraps a pooled StringBuilder for use with use { }; close returns it to StringBuilderPool.
 */
class PooledStringBuilder(
    private val stringBuilder: StringBuilder
): AutoCloseable {

    fun getBuilder(): StringBuilder {
        return stringBuilder
    }

    override fun close() {
        StringBuilderPool.release(this)
    }
}
