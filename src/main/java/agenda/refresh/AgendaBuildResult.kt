package agenda.refresh

/**
 * Pairs the built agenda rows with the stats gathered for them.
 */
data class AgendaBuildResult(
    val rows: List<AgendaRow>,
    val stats: AgendaRowStats,
)
