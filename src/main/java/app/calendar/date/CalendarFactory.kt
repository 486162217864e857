package app.calendar.date

import java.util.Calendar
import org.apache.commons.pool2.PooledObject
import org.apache.commons.pool2.PooledObjectFactory
import org.apache.commons.pool2.impl.DefaultPooledObject

/**
 * Creates plain Calendar.getInstance() objects; all reset happens in CalendarPool.borrow, so the
 * lifecycle hooks do nothing.
 */
class CalendarFactory(): PooledObjectFactory<PooledCalendar> {
    override fun activateObject(pooledObject: PooledObject<PooledCalendar>) {

    }

    override fun destroyObject(pooledObject: PooledObject<PooledCalendar>) {

    }

    override fun makeObject(): PooledObject<PooledCalendar?>? {
        return DefaultPooledObject(PooledCalendar(Calendar.getInstance()))
    }

    override fun passivateObject(pooledObject: PooledObject<PooledCalendar>) {

    }

    /**
     * Objects are never rejected, so a returned calendar is always reused.
     */
    override fun validateObject(pooledObject: PooledObject<PooledCalendar>) = true
}
