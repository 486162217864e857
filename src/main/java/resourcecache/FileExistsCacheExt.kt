package resourcecache

import java.io.File

/** Whether the file exists, through [FileExistsCache] so a file seen once is not checked again. */
fun File?.isCachedFile(): Boolean = FileExistsCache.isCachedFile(this)
