/*
 * A refresh held for later: its reason and the steps to run.
 */
package agenda.refresh

import com.ralrazo.aurora.agenda.AgendaRefreshReason

internal data class PendingAgendaRefresh(
    val reason: AgendaRefreshReason,
    val keepPosition: Boolean,
    val reloadData: Boolean,
    val updateWidget: Boolean,
)
