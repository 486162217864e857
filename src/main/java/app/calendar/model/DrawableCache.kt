package app.calendar.model

import android.graphics.drawable.Drawable
import java.util.concurrent.ConcurrentHashMap

/**
 * Loaded drawables are keyed first by the data object, then by the requested size.
 */
class DrawableCache(private val loadDrawable: (Any?) -> Drawable?) {

    private var cache = ConcurrentHashMap<Any, HashMap<Int, Drawable>>()

    fun getDrawable(data: Any?, cacheSize: Int): Drawable? {
        data ?: return null
        val map = cache[data]
        if (map == null) {
            hashMapOf<Int, Drawable>().also { cache[data] = it }.let {
                // The empty map is already stored, so a failed load leaves an entry with no
                // drawables for this data.
                val drawable = loadDrawable(data) ?: return null
                it[cacheSize] = drawable
                return drawable
            }
        } else {
            val drawable = map[cacheSize]
            // A size missing from an existing entry is loaded again on every call and never
            // stored.
            return drawable ?: loadDrawable(data)
        }
    }
}
