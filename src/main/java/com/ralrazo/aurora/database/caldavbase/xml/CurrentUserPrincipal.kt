package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * The href child gives the principal URL; null when absent.
 */
@Root(name = "current-user-principal", strict = false)
@Namespace(reference = "DAV:")
data class CurrentUserPrincipal @JvmOverloads constructor(
    @field:Element(name = "href", required = false)
    @param:Namespace(reference = "DAV:")
    var href: String? = null
)
