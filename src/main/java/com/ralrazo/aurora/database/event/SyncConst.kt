package com.ralrazo.aurora.database.event

/**
 * Extra columns that Samsung's calendar provider adds to its events: the contact an event was
 * made from, and that contact event's type (ContactsContract Event.TYPE: 1 anniversary,
 * 3 birthday). Other providers lack them, and reading them then gives null.
 */
object SyncConst {
    fun samsungContactIdColumn(): String = "contact_id"

    fun samsungContactTypeColumn(): String = "contactEventType"
}
