package resourcecache

import java.io.File

/** Whether this file exists, answered from FileExistsCache. */
fun File.isCachedFile(): Boolean = FileExistsCache.isCachedFile(this)
