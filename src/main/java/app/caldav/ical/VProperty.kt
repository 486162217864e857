package app.caldav.ical

class VProperty(val key: String, val values: ArrayList<String>) {

    /**
     * Keeps values unique. A duplicate is not added, and false is returned.
     */
    fun addValue(value: String): Boolean {
        return if (!values.contains(value)) {
            values.add(value)
            true
        } else {
            false
        }
    }

    /**
     * Null when there are no values.
     */
    fun getFirstValue(): String? {
        return if (values.size > 0) {
            values[0]
        } else null
    }

    fun getLastValue(): String? {
        return if (values.size > 0) {
            values[values.size - 1]
        } else null
    }

    /**
     * Replaces every earlier value with this single one.
     */
    fun setValue(value: String) {
        values.clear()
        values.add(value)
    }
}
