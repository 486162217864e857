package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * CalDAV-namespace element whose child href is in the DAV namespace.
 */
@Root(name = "calendar-home-set", strict = false)
@Namespace(reference = "urn:ietf:params:xml:ns:caldav")
data class CalendarHomeSet @JvmOverloads constructor(
    @field:Element(name = "href", required = false)
    @param:Namespace(reference = "DAV:")
    var href: String? = null
)
