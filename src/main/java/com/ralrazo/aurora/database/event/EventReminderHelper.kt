package com.ralrazo.aurora.database.event

/**
 * The event and task helpers the views and widgets import as EventReminderHelper are the members
 * of EventRepository: colours and groups of events and tasks, the day lists and reminder texts.
 */
typealias EventReminderHelper = EventRepository
