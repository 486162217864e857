package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Only the name attribute is read, e.g. VEVENT or VTODO.
 */
@Root(name = "comp", strict = false)
data class Component @JvmOverloads constructor(
    @field:Attribute(name = "name", required = false) var name: String? = null
)
