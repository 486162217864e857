package app.prefs.delegate

import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils

class LongSetPref(key: String) : PrefDelegate<HashSet<Long>>(key) {
    override fun loadValue(): HashSet<Long> {
        val csv = SharedPrefUtils.getString(key, "")
        val list = StringUtils.parseLongList(csv)
        // A null parse result, as from the empty default string, gives an empty set.
        return if (list != null) HashSet(list)
        else HashSet()
    }

    override fun saveValue(data: HashSet<Long>) {
        persistSet(data)
    }

    fun addValue(value: Long) {
        this.value.add(value)
        persistSet(this.value)
    }

    fun persistSet(data: HashSet<Long>) {
        SharedPrefUtils.putString(key, StringUtils.joinLongs(data.toList()))
    }
}
