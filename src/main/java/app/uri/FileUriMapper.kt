package app.uri

import android.content.ContentResolver
import android.net.Uri
import coil.map.Mapper
import coil.request.Options
import java.io.File

class FileUriMapper : Mapper<Uri, File> {

    /**
     * Returns null for URIs that are not absolute file paths, leaving them unmapped.
     */
    override fun map(data: Uri, options: Options): File? {
        return mapToFile(data, options)
    }

    /**
     * Accepts absolute file paths, either with the `file` scheme or without a scheme.
     */
    fun isFileUri(uri: Uri): Boolean {
        // Exclude `asset` URIs.
        if (uri.scheme == ContentResolver.SCHEME_FILE && uri.pathSegments.firstOrNull() == "android_asset") return false

        // Only URIs without a scheme or with the `file` scheme are accepted.
        if (uri.scheme != null && uri.scheme != ContentResolver.SCHEME_FILE) return false

        // The path must be absolute.
        if (!(uri.path ?: "").startsWith('/')) return false

        // The path must have at least one segment.
        return uri.pathSegments.firstOrNull() != null
    }

    fun mapToFile(uri: Uri, @Suppress("UNUSED_PARAMETER") options: Options): File? {
        // Returns null rather than throwing, so URIs this mapper does not accept are left as they
        // are.
        if (!isFileUri(uri)) return null

        // The `file` branch keeps only the path, so a query or fragment is dropped; the schemeless
        // branch keeps the full string, including any `?` or `#` part.
        return if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // URIs with the `file` scheme: the file is built from the URI path.
            uri.path?.let { File(it) }
        } else {
            // No scheme: the whole URI string is the file path.
            File(uri.toString())
        }
    }
}
