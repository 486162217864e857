package resourcecache

import java.io.File

/** Whether the file is on disk, remembered once seen (see FileExistsCache). */
fun File.isCachedFile(): Boolean = FileExistsCache.isCachedFile(this)
