package agenda.refresh

import com.ralrazo.aurora.agenda.AgendaRefreshReason

/**
 * These are the inputs handleIntent accepts. Enter resets the state and reloads data. Idle only
 * moves the current-time marker.
 */
sealed class AgendaIntent {
    data class Enter(val updateWidget: Boolean) : AgendaIntent()
    data class Refresh(
        val reason: AgendaRefreshReason,
        val keepPosition: Boolean,
        val reloadData: Boolean,
        val updateWidget: Boolean
    ) : AgendaIntent()
    object Idle : AgendaIntent()
    data class ScrollToDate(val timeInMillis: Long) : AgendaIntent()
}
