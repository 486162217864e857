package app.calendar.model

/**
 * Like Pair2 with a third slot; all slots are mutable.
 */
class Triple2<A, B, C>(
    var first: A,
    var second: B,
    var third: C
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Triple2<*, *, *>) {
            return false
        }
        if (first != other.first) {
            return false
        }
        if (second != other.second) {
            return false
        }
        if (third != other.third) {
            return false
        }
        return true
    }

    /**
     * Equality covers all three slots, so a Triple2 used as a hash key must not be changed while
     * stored.
     */
    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        result = 31 * result + (third?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "($first,$second,$third)"
    }
}
