package com.ralrazo.aurora.activity

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import intent.ActivityIntents
import java.io.File

/*
 * Pictures open in the app's gallery and videos in its player; other attachments open in the
 * viewer apps of the system.
 * Files of the app are handed over through the app's FileProvider, with read permission for the
 * viewer.
 */

/**
 * Shows the images of uris in the app's gallery (GalleryActivity), starting at the one at position;
 * a missing or unparsed entry shows nothing.
 */
fun BaseActivity.openImagePreview(title: String, uris: List<Uri?>, position: Int) {
    val uri = uris.getOrNull(position) ?: return
    val images = ArrayList(uris.filterNotNull())
    startActivity(
        Intent(this, GalleryActivity::class.java)
            .putParcelableArrayListExtra("uri_list", images)
            .putExtra("image_index", images.indexOf(uri))
    )
}

/** Plays the video at uri in the app's player (VideoPlayerActivity). */
fun BaseActivity.openVideoPreview(title: String, uri: Uri) {
    startActivity(Intent(this, VideoPlayerActivity::class.java).putExtra("uri", uri))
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
