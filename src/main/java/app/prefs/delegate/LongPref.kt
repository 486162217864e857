package app.prefs.delegate

import com.ralrazo.aurora.utils.SharedPrefUtils

class LongPref(
    key: String,
    private val defaultValue: Long
) : PrefDelegate<Long>(key) {
    override fun loadValue(): Long {
        return SharedPrefUtils.getLong(key, defaultValue)
    }

    override fun saveValue(data: Long) {
        // Any Number is accepted and widened or narrowed to Long before saving.
        writeLong((data as Number).toLong())
    }

    fun writeLong(data: Long) {
        SharedPrefUtils.putLong(key, data)
    }
}
