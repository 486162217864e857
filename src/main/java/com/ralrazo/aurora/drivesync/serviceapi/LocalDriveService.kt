package com.ralrazo.aurora.drivesync.serviceapi

import android.os.Environment
import com.lorberio.libsync.FileSpec
import com.lorberio.libsync.GoogleDriveClient
import com.ralrazo.aurora.utils.IoUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Client that stands in for Drive with plain files in a folder under the public Downloads
 * directory, using absolute paths as ids.
 */
class LocalDriveService: GoogleDriveClient {

    suspend override fun getModifiedTimeFromObject(value: Any): Long = getLastModified(value as File)

    /**
     * The given name is not used; every file in the sync directory whose name contains "config" is
     * returned, in listFiles order.
     */
    suspend override fun queryByName(name: String): List<File> {
        val files = getSyncDirectory().listFiles()
        val list = ArrayList<File>()
        // listFiles returns null if the directory cannot be read, which yields an empty list.
        files?.forEach {
            if (it.name.contains("config")) {
                list.add(it)
            }
        }
        return list
    }

    suspend override fun uploadFile(model: FileSpec): File {
        // A file with the same display name is replaced by the copy.
        val file = File(getSyncDirectory(), model.displayName)
        IoUtils.copyFile(model.file, file)
        return file
    }

    suspend override fun deleteFile(value: Any): Unit = removeFile(value as String)

    suspend override fun openFileStream(value: Any): InputStream = openLocalFileStream(value as File)

    /**
     * The absolute path serves as the id that copyFileTo and writeFile later turn back into a
     * File.
     */
    suspend override fun fileIdOf(value: Any): String = getAbsolutePath(value as File)

    suspend override fun downloadFile(value: Any, file: java.io.File): Unit = copyFileTo(value as String, file)

    suspend override fun updateFile(value: Any, fileSpec: FileSpec): File = writeFile(value as String, fileSpec)

    /**
     * Does nothing, so the file stays on disk.
     */
    suspend fun removeFile(id: String) {
    }

    suspend fun copyFileTo(id: String, file: java.io.File) {
        val src = File(id)
        val dest = file
        copyToNewFile(src, dest)
    }

    suspend fun copyToNewFile(src: File, dest: File) {
        // Creates the destination first so the copy has an existing target.
        if (!dest.exists()) {
            dest.createNewFile()
        }
        IoUtils.copyFile(src, dest)
    }

    fun getSyncDirectory(): File {
        val file = File(getSyncDirectoryPath())
        if (!file.exists()) {
            // The result of mkdirs is not checked, so a returned directory may still not exist.
            file.mkdirs()
        }
        return file
    }

    fun getSyncDirectoryPath(): String {
        val separatorChar = java.io.File.separator
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + separatorChar +
            "GoodCalendar" + separatorChar + "SyncDebug"
    }

    suspend fun getAbsolutePath(value: File): String {
        return value.absolutePath
    }

    suspend fun getLastModified(value: File): Long {
        return value.lastModified()
    }

    suspend fun openLocalFileStream(value: File): InputStream {
        return FileInputStream(value)
    }

    suspend fun writeFile(id: String, fileSpec: FileSpec): File {
        return writeToSyncDir(File(id), fileSpec)
    }

    // The given file is not used; the content is always written to the sync directory
    suspend fun writeToSyncDir(file: File, fileSpec: FileSpec): File {
        val syncFile = File(getSyncDirectory(), fileSpec.displayName)
        IoUtils.copyFile(fileSpec.file, syncFile)
        return syncFile
    }

}
