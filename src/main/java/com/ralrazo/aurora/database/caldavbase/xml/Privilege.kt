package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Each child is an empty marker element; only whether it is present matters.
 */
@Root(name = "privilege", strict = false)
@Namespace(reference = "DAV:")
data class Privilege @JvmOverloads constructor(
    @field:Element(name = "read", required = false)
    @param:Namespace(reference = "DAV:")
    var read: PrivilegeMarker? = null,
    @field:Element(name = "write", required = false)
    @param:Namespace(reference = "DAV:")
    var write: PrivilegeMarker? = null,
    @field:Element(name = "all", required = false)
    @param:Namespace(reference = "DAV:")
    var all: PrivilegeMarker? = null,
    @field:Element(name = "read-free-busy", required = false)
    @param:Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    var readFreeBusy: PrivilegeMarker? = null
) {
    /**
     * Reports only the first marker present, in order read, write, all, read-free-busy; a
     * privilege with several markers reports just one.
     */
    val privilegeName: String?
        get() = when {
            read != null -> "read"
            write != null -> "write"
            all != null -> "all"
            readFreeBusy != null -> "read-free-busy"
            else -> null
        }
}
