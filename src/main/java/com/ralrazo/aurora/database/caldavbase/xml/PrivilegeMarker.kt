package com.ralrazo.aurora.database.caldavbase.xml

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Optional xmlns attribute; strict = false lets unknown children be skipped.
 */
@Root(strict = false)
@Namespace(reference = "DAV:")
data class PrivilegeMarker @JvmOverloads constructor(@field:Attribute(name = "xmlns", required = false) var xmlns: String? = null)
