package intent

import com.lorberio.libbase.mimetype.MimeType
import java.util.Locale

/**
 * Looks up the MimeType of a MIME type string or of a file name's suffix; null when none matches.
 * Where several constants share a type or suffix, the first declared one is returned.
 */
object MimeTypeResolver {

    fun resolveMimeType(mimeType: String?): MimeType? {
        if (mimeType.isNullOrEmpty()) return null
        return MimeType.values().firstOrNull { it.type.equals(mimeType, ignoreCase = true) }
    }

    fun fromFileName(fileName: String?): MimeType? {
        val dot = fileName?.lastIndexOf('.') ?: return null
        if (dot < 0 || dot == fileName.length - 1) return null
        val suffix = fileName.substring(dot + 1).lowercase(Locale.ROOT)
        return MimeType.values().firstOrNull { suffix in it.suffixSet }
    }
}
