package app

import android.app.Application
import android.content.Context

/**
 * Holds the Application so code without a Context at hand can reach one. MainApplication calls
 * [init] first thing in onCreate; reading it before then throws.
 */
object AppContext {

    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun getApplication(): Application =
        application ?: throw IllegalStateException("AppContext.init was not called")

    @JvmStatic
    fun getContext(): Context = getApplication()

    /** Null before [init]. */
    @JvmStatic
    fun get(): Context? = application

    @JvmStatic
    fun getAppContext(): Context = getApplication()
}
