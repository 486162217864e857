package agenda.refresh

/**
 * The first visible agenda row that belongs to a day, taken before the list is rebuilt so the
 * same row (by [itemId], else the first row of [julianDay]) can be scrolled back to [offset].
 */
data class AgendaAnchor(
    val position: Int,
    val julianDay: Int,
    val itemId: String,
    val offset: Int,
    val startMillis: Long,
) {
    val dayCode: Int
        get() = julianDay

    val timeMillis: Long
        get() = startMillis

    /** The date the list shows at its top. */
    val visibleDate: Long
        get() = startMillis
}
