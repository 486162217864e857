package com.ralrazo.aurora.database.caldavbase

class CalendarPropData {
    var href: String = ""
    var propstat: Propstat2? = null

    /**
     * Missing propstat or ctag yields an empty string, so callers compare ctags without null
     * checks.
     */
    val cTag: String
        get() = propstat?.getctag ?: ""

    val calendarColor: String
        get() = propstat?.calendarColor ?: ""

    val calendarOrder: String
        get() = propstat?.calendarOrder ?: ""

    val displayName: String?
        get() {
        val name = propstat?.displayname
        if (!name.isNullOrBlank()) {
            return name
        }
        // Fall back to the part of href starting at its last "/"
        val index = href.lastIndexOf("/")
        var displayName: String? = name
        // Index 0 is excluded, so an href like "/" or "/cal" keeps the null or blank name; the
        // slice keeps the leading "/", e.g. "/dav/home" gives "/home".
        if (index in 1 until href.length) {
            displayName = href.substring(index, href.length)
        }
        return displayName
    }

    val resourceType: String?
        get() {
        return propstat?.resourceType
    }

    val sourceRef: String?
        get() {
        return propstat?.sourceRef
    }

    val isEventComponent: Boolean
        get() {
        // A null component compares unequal, so it returns false rather than throwing.
        return propstat?.component.equals("VEVENT", true)
    }

    override fun toString(): String {
        return "CalendarPropData(href='$href', propstat=$propstat)"
    }
}
