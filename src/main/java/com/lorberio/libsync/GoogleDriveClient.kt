package com.lorberio.libsync

import java.io.File
import java.io.InputStream

/**
 * The store a sync flow reads and writes its files in (Drive's app data space, or a local folder).
 * Values are the store's own file objects or file ids.
 */
interface GoogleDriveClient {

    suspend fun getModifiedTimeFromObject(value: Any): Long

    suspend fun queryByName(name: String): List<Any>

    suspend fun uploadFile(model: FileSpec): Any

    suspend fun deleteFile(value: Any)

    suspend fun openFileStream(value: Any): InputStream

    suspend fun fileIdOf(value: Any): String

    suspend fun downloadFile(value: Any, file: File)

    suspend fun updateFile(value: Any, fileSpec: FileSpec): Any
}
