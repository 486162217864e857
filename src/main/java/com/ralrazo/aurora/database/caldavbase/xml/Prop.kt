package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Binds a WebDAV/CalDAV <prop> element. With strict = false, elements not mapped here are skipped
 * instead of failing the parse. Every field is optional, so a property the server omits stays
 * null. Child elements come from three namespaces: DAV:, the CalDAV URN and the calendarserver.org
 * namespace.
 */
@Root(name = "prop", strict = false)
@Namespace(reference = "DAV:")
data class Prop @JvmOverloads constructor(
    @Namespace(reference = "DAV:")
    @field:Element(name = "displayname", required = false)
    var displayName: String? = null,

    @Namespace(reference = "DAV:")
    @field:Element(name = "resourcetype", required = false)
    var resourceType: String? = null,

    @Namespace(reference = "DAV:")
    @field:Element(name = "current-user-principal", required = false)
    var currentUserPrincipal: CurrentUserPrincipal? = null,

    @Namespace(reference = "DAV:")
    @field:Element(name = "getetag", required = false)
    var getetag: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-home-set", required = false)
    var calendarHomeSet: CalendarHomeSet? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-color", required = false)
    var calendarColor: String? = null,

    var calendarColorNamespace: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-data", required = false)
    var calendarData: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-order", required = false)
    var calendarOrder: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-description", required = false)
    var calendarDescription: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "calendar-timezone", required = false)
    var calendarTimezone: String? = null,

    @Namespace(reference = "urn:ietf:params:xml:ns:caldav")
    @field:Element(name = "supported-calendar-component-set", required = false)
    var supportedCalendarComponentSet: SupportedCalendarComponentSet? = null,

    @Namespace(reference = "http://calendarserver.org/ns/")
    @field:Element(name = "getctag", required = false)
    var getctag: String? = null,

    @Namespace(reference = "http://calendarserver.org/ns/")
    @field:Element(name = "source", required = false)
    var source: String? = null,

    @Namespace(reference = "DAV:")
    @field:Element(name = "current-user-privilege-set", required = false)
    var currentUserPrivilegeSet: PrivilegeSet? = null
) {
    // Falls back to the collection ctag when no etag is present
    val getEtag: String?
        get() = getetag ?: getctag

    // Hand-written so it overrides the data class toString. It leaves out calendarData, getetag,
    // calendarOrder, calendarColorNamespace and currentUserPrivilegeSet, so logging a Prop never
    // prints full calendar bodies.
    override fun toString(): String {
        // Plain concatenation prints "null" for any absent property. It also calls toString on the
        // nested CurrentUserPrincipal, CalendarHomeSet and SupportedCalendarComponentSet objects.
        return "Prop(displayName=" + displayName + ", resourceType=" + resourceType + ", currentUserPrincipal=" +
            currentUserPrincipal + ", calendarHomeSet=" + calendarHomeSet + ", calendarColor=" + calendarColor +
            ", calendarDescription=" + calendarDescription + ", calendarTimezone=" + calendarTimezone +
            ", supportedCalendarComponentSet=" + supportedCalendarComponentSet + ", getctag=" + getctag +
            ", source=" + source + ")"
    }
}
