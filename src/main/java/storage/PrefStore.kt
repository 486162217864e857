package storage

import android.content.Context
import android.content.SharedPreferences
import app.AppContext

/** A named preference file of the app, opened on first use. */
class PrefStore(private val name: String) {

    private val prefs: SharedPreferences by lazy {
        AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /** The stored text, or null when nothing is stored under key. */
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
