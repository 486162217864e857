package com.ralrazo.aurora.database.caldavbase

import java.util.ArrayList

/**
 * Copies every skeleton field; later edits to this object never change the skeleton.
 */
class IcsCalendarInfo(skeleton: CalendarSkeleton) {
    var displayName: String = skeleton.displayName
    var icsUrl: String = skeleton.downloadUrl
    var calendarColor: String = skeleton.calendarColor
    var calendarOrder: String = skeleton.calendarOrder
    var ctag: String = skeleton.ctag
    var isEditable: Boolean = skeleton.isEditable
    var resourceType: String? = skeleton.resourceType
    var resourceHref: String? = skeleton.resourceHref
    var resourceLastCheck: Long? = skeleton.resourceLastCheck
    /**
     * Starts false and the event list starts empty, since the skeleton carries neither.
     */
    var eventsRefreshSkipped = false
    var icsEventInfoList: ArrayList<IcsEventInfo> = arrayListOf<IcsEventInfo>()

    override fun toString(): String {
        return "CalendarNameAndUrl(displayName=$displayName, icsUrl='$icsUrl')"
    }
}
