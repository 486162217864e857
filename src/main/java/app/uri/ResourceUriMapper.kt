package app.uri

import android.content.ContentResolver
import android.net.Uri
import coil.map.Mapper
import coil.request.Options

class ResourceUriMapper : Mapper<Uri, Uri> {

    override fun map(data: Uri, options: Options): Uri? {
        return mapToUri(data, options)
    }

    /**
     * Only the two-segment `type/name` form is accepted; a URI with one segment, as in the id
     * form, is returned unmapped.
     */
    private fun isResourceUri(uri: Uri): Boolean {
        return uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                !uri.authority.isNullOrBlank() &&
                uri.pathSegments.size == 2
    }

    fun mapToUri(uri: Uri, options: Options): Uri? {
        if (!isResourceUri(uri)) return null

        val packageName = uri.authority ?: ""
        // Throws when no package with this authority is installed.
        val resources = options.context.packageManager.getResourcesForApplication(packageName)
        val type = uri.pathSegments[0]
        val name = uri.pathSegments[1]
        val id = resources.getIdentifier(name, type, packageName)
        // getIdentifier returns 0 when no resource matches, so an unknown type or name throws here
        // instead of returning a URI that cannot load.
        if (id == 0) error("Invalid android.resource URI: $uri")

        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")
    }
}
