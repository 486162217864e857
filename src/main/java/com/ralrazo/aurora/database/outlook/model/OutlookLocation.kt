package com.ralrazo.aurora.database.outlook.model

import com.microsoft.graph.models.Location

/**
 * The location of an Outlook event as stored in its JSON: the name shown for it.
 */
class OutlookLocation() {
    var displayName: String? = null

    constructor(location: Location) : this() {
        displayName = location.displayName
    }

    /** The Graph location sent with an uploaded event. */
    fun toLocation(): Location = Location().also { it.displayName = displayName }
}
