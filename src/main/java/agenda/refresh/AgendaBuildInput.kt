package agenda.refresh

/**
 * nowMillis defaults to the clock at construction; pass one for repeatable builds.
 */
data class AgendaBuildInput(
    val rangeTimeStart: Int,
    val rangeTimeEnd: Int,

    val calendarMap: Map<Long, String>,
    val timeLineText: String,

    val nowMillis: Long = System.currentTimeMillis(),
)
