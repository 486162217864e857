package app.prefs.delegate

import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils

class IntSetPref(key: String) : PrefDelegate<HashSet<Int>>(key) {
    override fun loadValue(): HashSet<Int> {
        val csv = SharedPrefUtils.getString(key, "")
        val list = StringUtils.parseIntList(csv)
        // A null parse result, as from the empty default string, gives an empty set.
        return if (list != null) HashSet(list)
        else HashSet()
    }

    override fun saveValue(data: HashSet<Int>) {
        persistSet(data)
    }

    fun addValue(value: Int) {
        this.value.add(value)
        persistSet(this.value)
    }

    fun persistSet(data: HashSet<Int>) {
        SharedPrefUtils.putString(key, StringUtils.joinIntegers(data.toList()))
    }
}
