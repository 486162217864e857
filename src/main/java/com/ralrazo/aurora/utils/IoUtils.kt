package com.ralrazo.aurora.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.AppContext
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * File, stream and asset helpers. Reads take a throwOnError flag: when false a failed read gives
 * null instead of an exception.
 */
object IoUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun close(closeable: Closeable?) = closeQuietly(closeable)

    private inline fun <T> read(throwOnError: Boolean, block: () -> T): T? =
        try {
            block()
        } catch (e: IOException) {
            if (throwOnError) throw e else null
        }

    /** The text of the asset at [name] (UTF-8). */
    @JvmStatic
    fun readAssetFile(name: String, throwOnError: Boolean): String? = read(throwOnError) {
        AppContext.getContext().assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @JvmStatic
    fun readAsset(name: String, throwOnError: Boolean): String? = readAssetFile(name, throwOnError)

    @JvmStatic
    fun readString(name: String, throwOnError: Boolean): String? = readAssetFile(name, throwOnError)

    /** An asset's text, by asset name. */
    @JvmStatic
    fun readFileText(assetName: String, throwOnError: Boolean): String? = readAssetFile(assetName, throwOnError)

    @JvmStatic
    fun readFileText(file: File, throwOnError: Boolean): String? = read(throwOnError) { file.readText() }

    @JvmStatic
    @Throws(IOException::class)
    fun writeFileText(text: String, file: File) {
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeStringToFile(text: String, file: File) = writeFileText(text, file)

    /** Copies one file over [dest], making dest's folder if needed. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File, dest: File) {
        dest.parentFile?.mkdirs()
        src.inputStream().use { input -> dest.outputStream().use { input.copyTo(it) } }
    }

    /** Copies a folder's tree into [dest]; a missing [src] copies nothing. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyDir(src: File, dest: File) {
        if (!src.exists()) return
        if (src.isDirectory) {
            dest.mkdirs()
            src.listFiles()?.forEach { copyDir(it, File(dest, it.name)) }
        } else {
            copyFile(src, dest)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copy(src: File, dest: File) = copyDir(src, dest)

    /** Copies a content Uri's bytes to [dest]; false when it cannot be read. */
    @JvmStatic
    fun copyUriToFile(uri: Uri?, dest: File): Boolean {
        if (uri == null) return false
        return try {
            dest.parentFile?.mkdirs()
            val input = AppContext.getContext().contentResolver.openInputStream(uri) ?: return false
            input.use { i -> dest.outputStream().use { i.copyTo(it) } }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file != null && file.deleteRecursively()

    /** Every file exists and is not empty. */
    @JvmStatic
    fun isValidFiles(files: Array<File?>): Boolean = files.all { it != null && it.exists() && it.length() > 0 }

    /** The extension of the Uri's content: from its MIME type, else from its path. */
    @JvmStatic
    fun getFileExtension(context: Context, uri: Uri): String? {
        val mime = context.contentResolver.getType(uri)
        val fromMime = mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        if (!fromMime.isNullOrEmpty()) return fromMime
        return uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
    }
}
