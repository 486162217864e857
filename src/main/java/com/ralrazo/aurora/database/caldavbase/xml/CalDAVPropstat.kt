package com.ralrazo.aurora.database.caldavbase.xml

import com.ralrazo.aurora.view.toArgbHexColor
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * One propstat groups properties sharing a single HTTP status; strict=false lets unknown elements
 * parse without failure.
 */
@Root(name = "propstat", strict = false)
@Namespace(reference = "DAV:")
data class CalDAVPropstat @JvmOverloads constructor(
    @field:Element(name = "prop", required = false)
    @param:Namespace(reference = "DAV:")
    var prop: Prop? = null,
    @field:Element(name = "status", required = false)
    @param:Namespace(reference = "DAV:")
    var status: String? = null
) {
    val cTag
        get() = prop?.getctag.orEmpty()

    /**
     * With toHexColor false the raw server string is returned; a missing color yields an empty
     * string either way.
     */
    fun getCalendarColor(toHexColor: Boolean): String {
        var color = prop?.calendarColor.orEmpty()
        if (toHexColor) {
            color = color.toArgbHexColor()
        }
        return color
    }

    val calendarOrder
        get() = prop?.calendarOrder.orEmpty()

    val resourceType
        get() = prop?.resourceType

    val sourceRef
        get() = prop?.source

    /**
     * False when the privilege set is absent, so unknown permissions read as not editable.
     */
    val isEditable: Boolean
        get() = prop?.currentUserPrivilegeSet?.hasWritePermission() ?: false

    /**
     * Matches a comp named VEVENT in any letter case; no component list means false.
     */
    val isEventComponent: Boolean
        get() = prop
            ?.supportedCalendarComponentSet
            ?.components
            ?.any { it.name.equals("VEVENT", ignoreCase = true) } == true

    /**
     * Exact string compare apart from case, so a status with other spacing or protocol version is
     * not OK.
     */
    val isHttpOk: Boolean
        get() = PROP_STATUS_OK.equals(status, ignoreCase = true)

    companion object {
        val PROP_STATUS_OK = "HTTP/1.1 200 OK"
    }
}
