package com.ralrazo.aurora.drivesync.serviceapi

import com.lorberio.libsync.FileSpec
import com.lorberio.libsync.GoogleDriveClient
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Google Drive backed client that keeps every file in the hidden appDataFolder space, so uploads,
 * listings and queries never touch the user's visible Drive.
 */
class DriveServiceGoogle(private val drive: Drive): GoogleDriveClient {

    suspend override fun getModifiedTimeFromObject(value: Any): Long = getModifiedTime(value as File)

    suspend override fun queryByName(name: String): List<File> {
        // Escape backslashes and quotes so the name stays a literal inside the Drive query
        val escapedName = name.replace("\\", "\\\\").replace("'", "\\'")
        // Matches by substring, so any file whose name contains the given name is returned, newest
        // first.
        return queryFiles("name contains '$escapedName'")
    }

    suspend override fun uploadFile(model: FileSpec): File {
        return drive.files().create(File().apply {
            setName(model.displayName)
            // Files must be created under appDataFolder or the list calls, which only search that
            // space, will not find them.
            setParents(listOf("appDataFolder"))
        }, FileContent(model.mimeType, model.file)).setFields("id, name, parents, createdTime, modifiedTime").execute()
    }

    /**
     * Here the value is a file id string, unlike the methods that take a Drive File object.
     */
    suspend override fun deleteFile(value: Any): Unit = deleteFileById(value as String)

    suspend override fun openFileStream(value: Any): InputStream = openStreamForFile(value as File)

    suspend override fun fileIdOf(value: Any): String = getFileId(value as File)

    suspend override fun downloadFile(value: Any, file: java.io.File): Unit = downloadFileToLocal(value as String, file)

    suspend override fun updateFile(value: Any, fileSpec: FileSpec): File = replaceFileContent(value as String, fileSpec)

    suspend fun deleteFileById(id: String) {
        drive.files().delete(id).execute()
    }

    suspend fun downloadFileToLocal(id: String, file: java.io.File) {
        openMediaStream(id).use { input ->
            FileOutputStream(file).use { out ->
                val buffer = ByteArray(4096)
                // Copies in 4096 byte chunks until read returns -1 at end of stream.
                while (true) {
                    val length = input.read(buffer)
                    if (length == -1) break
                    out.write(buffer, 0, length)
                }
                out.flush()
            }
        }
    }

    /**
     * Only valid on File objects fetched with the id field requested.
     */
    suspend fun getFileId(file: File): String = file.id

    /**
     * Adds the zone shift to the UTC value; for example a shift of 120 minutes adds 7,200,000 ms.
     */
    suspend fun getModifiedTime(file: File): Long {
        val modifiedTime = file.modifiedTime
        // The time zone shift is given in minutes
        return modifiedTime.value + modifiedTime.timeZoneShift * 60 * 1000L
    }

    suspend fun openMediaStream(id: String): InputStream {
        return drive.files().get(id).executeMediaAsInputStream()
    }

    suspend fun openStreamForFile(value: File): InputStream {
        return openMediaStream(value.id)
    }

    /**
     * Follows nextPageToken until it is null, so all pages are gathered; only ids are requested to
     * keep responses small.
     */
    fun listFileIds(): List<String> {
        val list = mutableListOf<String>()
        var pageToken: String? = null
        do {
            val result = drive.files()
                .list()
                .setFields("nextPageToken, files(id)")
                .setSpaces("appDataFolder")
                .setPageToken(pageToken)
                .setPageSize(1000)
                .execute()
            result.files?.forEach {
                // Entries without an id are skipped rather than added as null.
                it.id?.let { id -> list.add(id) }
            }
            pageToken = result.nextPageToken
        } while (pageToken != null)
        return list
    }

    fun queryFiles(query: String): List<File> {
        val list = mutableListOf<File>()
        var pageToken: String? = null
        do {
            val result = drive.files()
                .list()
                .setFields("nextPageToken, files(id, name, parents, createdTime, modifiedTime)")
                .setSpaces("appDataFolder")
                .setQ(query)
                .setPageToken(pageToken)
                .setPageSize(1000)
                .setOrderBy("modifiedTime desc")
                .execute()
            // A page with no files adds nothing but paging still continues while a token remains.
            result.files?.let { list.addAll(it) }
            pageToken = result.nextPageToken
        } while (pageToken != null)
        return list
    }

    suspend fun replaceFileContent(id: String, fileSpec: FileSpec): File {
        // Passing null metadata replaces only the content and keeps the name and parents.
        return drive.files().update(id, null, FileContent(fileSpec.mimeType, fileSpec.file))
            .setFields("id, name, parents, createdTime, modifiedTime")
            .execute()
    }

}
