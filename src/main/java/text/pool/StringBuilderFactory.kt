package text.pool

import org.apache.commons.pool2.PooledObject
import org.apache.commons.pool2.PooledObjectFactory
import org.apache.commons.pool2.impl.DefaultPooledObject

/**
 * Creates empty StringBuilders; StringBuilderPool.borrow clears them, so the lifecycle hooks do
 * nothing.
 */
class StringBuilderFactory(): PooledObjectFactory<PooledStringBuilder> {

    override fun activateObject(pooledObject: PooledObject<PooledStringBuilder>) {

    }

    override fun destroyObject(pooledObject: PooledObject<PooledStringBuilder>) {

    }

    override fun makeObject(): PooledObject<PooledStringBuilder?>? {
        return DefaultPooledObject(PooledStringBuilder(StringBuilder()))
    }

    override fun passivateObject(pooledObject: PooledObject<PooledStringBuilder>) {

    }

    /**
     * Objects are never rejected, so every returned builder is reused.
     */
    override fun validateObject(pooledObject: PooledObject<PooledStringBuilder>) = true
}
