package location

/**
 * A place the user picked or typed for an event (a row of the location_info table); the event
 * editor offers the stored ones again. last marks a place the user picked, not only typed.
 */
class LocationEntity(
    var id: Long = 0,
    var result: String,
    var createTime: Long,
    var isDeleted: Boolean = false,
    var last: Boolean = false,
) {
    /** The text shown for the place in the suggestion list. */
    fun getPrimaryText(): String = result
}
