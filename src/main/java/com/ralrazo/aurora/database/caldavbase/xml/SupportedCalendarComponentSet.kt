package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

// 支持的组件: <supported-calendar-component-set> <comp .../> ...
@Root(name = "supported-calendar-component-set", strict = false)
@Namespace(prefix = "caldav", reference = "urn:ietf:params:xml:ns:caldav")
data class SupportedCalendarComponentSet @JvmOverloads constructor(
    @field:ElementList(entry = "comp", inline = true, required = false)
    var components: List<Component>? = null
)
