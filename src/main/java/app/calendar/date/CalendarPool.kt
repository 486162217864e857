package app.calendar.date

import com.ralrazo.aurora.MainApplication
import org.apache.commons.pool2.impl.GenericObjectPool
import org.apache.commons.pool2.impl.GenericObjectPoolConfig

/**
 * Shared pool of Calendar instances, created on first use.
 */
object CalendarPool {

    private val pool: Lazy<GenericObjectPool<PooledCalendar>> = lazy { createPool() }

    /**
     * Each borrowed calendar is reset to the app time zone and the current time, so callers never
     * see a previous borrower's state.
     */
    @Synchronized
    fun borrow(): PooledCalendar {
        return getPool().borrowObject().apply {
            getCalendar().timeZone = MainApplication.getTimeZone()
            getCalendar().timeInMillis = System.currentTimeMillis()
        }
    }

    /** The pool itself, for the callers that reach it as CalendarPool.sInstance or .instance. */
    val sInstance: CalendarPool
        get() = this

    val instance: CalendarPool
        get() = this

    fun obtain(): PooledCalendar = borrow()

    fun acquire(): PooledCalendar = borrow()

    fun getPool(): GenericObjectPool<PooledCalendar> {
        return pool.value
    }

    /**
     * Unlike borrow, this is not synchronized; the pool itself handles concurrent returns.
     */
    fun release(calendar: PooledCalendar) {
        getPool().returnObject(calendar)
    }

    private fun createPool(): GenericObjectPool<PooledCalendar> {
        val config = GenericObjectPoolConfig<PooledCalendar>()
        // Up to 1000 calendars may be out at once; at most 20 are kept idle when returned.
        config.maxTotal = 1000
        config.maxIdle = 20
        config.minIdle = 4
        config.jmxEnabled = false
        return GenericObjectPool<PooledCalendar>(CalendarFactory(), config)
    }

}
