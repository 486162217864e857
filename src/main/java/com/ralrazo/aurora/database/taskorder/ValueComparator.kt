package com.ralrazo.aurora.database.taskorder

class ValueComparator : Comparator<Map.Entry<String, Long>> {
    /**
     * Orders entries by value ascending, so the earliest time sorts first.
     */
    override fun compare(first: Map.Entry<String, Long>, second: Map.Entry<String, Long>): Int {
        return compareValues(first.value, second.value)
    }
}
