package com.ralrazo.aurora.activity

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import intent.ActivityIntents
import java.io.File

/*
 * Attachments open in the viewer apps of the system. Files of the app are handed over through the
 * app's FileProvider, with read permission for the viewer.
 */

/** Shows the image at position of uris; a missing or unparsed entry shows nothing. */
fun BaseActivity.openImagePreview(title: String, uris: List<Uri?>, position: Int) {
    val uri = uris.getOrNull(position) ?: return
    openFile(uri, "image/*")
}

fun BaseActivity.openVideoPreview(title: String, uri: Uri) {
    openFile(uri, "video/*")
}

/** Opens the file with an app that views mimeType; false when none can. */
fun BaseActivity.openFile(uri: Uri, mimeType: String?): Boolean {
    val shared = if (uri.scheme == ContentResolver.SCHEME_FILE) {
        FileProvider.getUriForFile(this, "$packageName.provider", File(uri.path ?: return false))
    } else {
        uri
    }
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(shared, mimeType ?: "*/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return ActivityIntents.startActivitySafely(this, intent)
}
