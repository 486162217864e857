/*
 * saveFile does its file work on Dispatchers.IO and then shows a Toast on the caller's dispatcher,
 * so it must run in a coroutine on the main thread. shareText runs directly, without a coroutine.
 */
package util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves or shares the exported text of the events assistant.
 */
object ShareHelper {

    /**
     * Writes [content] as "<fileName>.<extension>" into the public Downloads folder (the app's own
     * downloads folder before Android 10) and tells the user where it went or why it failed.
     */
    suspend fun saveFile(context: Context, content: String, fileName: String, extension: String, mimeType: String) {
        val displayName = "$fileName.$extension"
        // runCatching turns any throw, including the error calls below, into a failed Result. The
        // failure Toast then shows its message instead of the app crashing.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    }
                    val resolver = context.contentResolver
                    val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                        ?: error("MediaStore refused $displayName")
                    // toByteArray encodes as UTF-8, and use closes the stream even when write
                    // throws.
                    resolver.openOutputStream(uri)?.use { it.write(content.toByteArray()) }
                        ?: error("cannot open $uri")
                    "${Environment.DIRECTORY_DOWNLOADS}/$displayName"
                } else {
                    // When external storage is unavailable, the file goes to internal storage, and
                    // the Toast reports that internal path.
                    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                    val file = File(dir, displayName)
                    // writeText replaces any file that already has this name.
                    file.writeText(content)
                    file.absolutePath
                }
            }
        }
        result.onSuccess { path ->
            Toast.makeText(context, "已保存: $path", Toast.LENGTH_SHORT).show()
        }.onFailure { e ->
            Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the system share sheet with [text] as plain text, titled [title].
     */
    fun shareText(context: Context, text: String, title: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(send, title).apply {
            // NEW_TASK lets startActivity work when the context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
