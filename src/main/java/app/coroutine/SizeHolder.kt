package app.coroutine

import coil.size.Size

/**
 * Equality and hash follow source only, so two holders of equal sources compare equal.
 */
class SizeHolder(
    val source: Size
): SuspendCall {
    override suspend operator fun invoke(): Any? {
        return source
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is SizeHolder && source == other.source
    }

    override fun hashCode(): Int {
        return source.hashCode()
    }
}
