package app.prefs.delegate

import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils

class LongSetPref(key: String) : PrefDelegate(key) {
    override fun loadValue(): HashSet<Long> {
        val str = SharedPrefUtils.getString(key, "")
        val list = StringUtils.parseLongList(str)
        // A null parse result, as from the empty default string, gives an empty set.
        return if (list != null) HashSet(list)
        else HashSet()
    }

    override fun saveValue(data: Any) {
        val value = data as HashSet<Long>
        persistSet(value)
    }

    fun addValue(value: Long) {
        (getValue() as HashSet<Long>).add(value)
        persistSet(getValue() as HashSet<Long>)
    }

    fun persistSet(data: HashSet<Long>) {
        SharedPrefUtils.putString(key, StringUtils.joinLongs(data.toList()))
    }
}
