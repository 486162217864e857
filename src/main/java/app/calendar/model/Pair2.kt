package app.calendar.model

/**
 * A two-slot holder whose slots can be changed after creation.
 */
class Pair2<A, B>(var first: A, var second: B) {

    /**
     * Changing the slots changes hashCode, so a Pair2 must not be mutated while it is a key in a
     * hashed collection.
     */
    fun setBoth(first: A, second: B) {
        this.first = first
        this.second = second
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Pair2<*, *>) {
            return false
        }
        if (first != other.first) {
            return false
        }
        if (second != other.second) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Null slots hash to 0, matching equals, which treats two nulls as equal.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "($first,$second)"
    }
}
