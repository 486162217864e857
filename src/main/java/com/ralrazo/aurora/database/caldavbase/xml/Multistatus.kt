package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Root of a multi-status reply; responses stays null when none are present.
 */
@Root(name = "multistatus", strict = false)
@Namespace(reference = "DAV:")
data class Multistatus @JvmOverloads constructor(
    @field:ElementList(entry = "response", inline = true, required = false)
    @param:Namespace(reference = "DAV:")
    var responses: List<CalDAVResponse>? = null
)
