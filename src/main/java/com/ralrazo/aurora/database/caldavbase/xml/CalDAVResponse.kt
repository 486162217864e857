package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Inline list: propstat elements sit directly under response with no wrapper; a response may carry
 * several.
 */
@Root(name = "response", strict = false)
@Namespace(reference = "DAV:")
data class CalDAVResponse @JvmOverloads constructor(
    @field:Element(name = "href", required = false)
    @param:Namespace(reference = "DAV:")
    var href: String? = null,

    @field:ElementList(entry = "propstat", inline = true, required = false)
    @param:Namespace(reference = "DAV:")
    var propstats: List<CalDAVPropstat>? = null
)
