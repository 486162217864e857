package com.lorberio.libsync

import java.io.File

/**
 * File specification
 */
class FileSpec(
    val file: File,
    val mimeType: String,
    displayName: String? = null
) {
    // 未指定名称时使用文件名
    val displayName: String = displayName ?: file.name
}
