package com.ralrazo.aurora.compose

/**
 * Maps a lazy list index to the key of the row at that position; an index outside rows throws.
 */
internal class ShareContentItemKey(
    private val key: Function1<SharePreviewRow, Any>,
    private val rows: List<SharePreviewRow>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(rows[index])
    }
}
