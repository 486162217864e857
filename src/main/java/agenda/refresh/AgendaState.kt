/*
 * Agenda screen flags: user scrolling, a deferred refresh, a timeline refresh.
 */
package agenda.refresh

internal data class AgendaState(
    val hasUserScrolled: Boolean = false,
    val pendingRefresh: PendingAgendaRefresh? = null,
    val pendingTimeLineRefresh: Boolean = false,
)
