package app.prefs.delegate

import com.ralrazo.aurora.utils.SharedPrefUtils

class IntPref(
    key: String,
    private val defaultValue: Int
) : PrefDelegate<Int>(key) {
    override fun loadValue(): Int {
        return SharedPrefUtils.getInt(key, defaultValue)
    }

    override fun saveValue(data: Int) {
        // Any Number is accepted and narrowed to Int before saving.
        writeInt((data as Number).toInt())
    }

    fun writeInt(data: Int) {
        SharedPrefUtils.putInt(key, data)
    }
}
