package app.calendar.model

/**
 * One row of the calendar list in the drawer: a calendar ("typeGroup") or the account that holds
 * calendars ("typeAccount"), its colour and whether it is checked.
 */
class PrintEventGroup(
    val type: String,
    val accountId: String?,
    val groupId: String?,
    val color: String,
    var isChecked: Boolean,
)
