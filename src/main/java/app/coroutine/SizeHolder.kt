package app.coroutine

import coil.size.d_2

/**
 * Equality and hash follow source only, so two holders of equal sources compare equal.
 */
class SizeHolder(
    val source: d_2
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
