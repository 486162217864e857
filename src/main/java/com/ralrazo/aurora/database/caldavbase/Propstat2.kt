package com.ralrazo.aurora.database.caldavbase

/**
 * All properties are optional; each stays null when not set, and toString leaves out resourceType
 * and sourceRef.
 */
class Propstat2(var status: String? = null) {
    var displayname: String? = null
    var getctag: String? = null
    var calendarColor: String? = null
    var calendarOrder: String? = null
    var component: String? = null
    var resourceType: String? = null
    var sourceRef: String? = null
    override fun toString(): String {
        return "Propstat(status=$status, displayname=$displayname, getctag=$getctag, " +
                "calendarColor=$calendarColor, calendarOrder=$calendarOrder, component=$component)"
    }

}
