package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Root(name = "current-user-privilege-set", strict = false)
@Namespace(reference = "DAV:")
data class PrivilegeSet @JvmOverloads constructor(
    @field:ElementList(entry = "privilege", inline = true, required = false) @Namespace(reference = "DAV:")
    var privileges: List<Privilege>? = null
) {
    /**
     * True when any privilege name contains "write" or "all", ignoring case; a missing list or
     * empty names give false.
     */
    fun hasWritePermission(): Boolean {
        return privileges?.any { privilege ->
            privilege.privilegeName?.contains("write", ignoreCase = true) == true ||
                    privilege.privilegeName?.contains("all", ignoreCase = true) == true
        } ?: false
    }
}
