package app.icloud.ical

/**
 * Each stored value keeps its leading separator, ':' or ';' plus parameters, so that key followed
 * by value rebuilds the original line.
 */
class ICalProperty (val key: String, val values : ArrayList<String>) {

    /**
     * Duplicate values are ignored. Returns false when the value was already present.
     */
    fun addValue(value: String): Boolean {
        return if (!values.contains(value)) {
            values.add(value)
            true
        } else {
            false
        }
    }

    fun getFirstValue() : String? {
        return if(values.isNotEmpty()) {
            values[0]
        } else null
    }

    fun getLastValue() : String? {
        return if(values.isNotEmpty()) {
            values[values.size-1]
        } else null
    }

    /**
     * Replaces every existing value, so a multi-valued property is left with exactly one.
     */
    fun setValue(value: String) {
        values.clear()
        values.add(value)
    }
}
