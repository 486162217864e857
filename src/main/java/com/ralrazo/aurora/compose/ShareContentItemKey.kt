package com.ralrazo.aurora.compose

/**
 * Maps a lazy list index to the key of the row at that position; an index outside rows throws.
 */
internal class ShareContentItemKey(
    private val key: Function1<SharePreviewRow, Any>,
    private val rows: List<SharePreviewRow>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        val index: Int = p1
        return key(rows[index])
    }
}
