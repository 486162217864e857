package com.ralrazo.aurora.compose

/**
 * Maps a lazy list index to the content type of that row; an index outside rows throws.
 */
internal class ShareContentItemType(
    private val rowType: Function1<SharePreviewRow, Any?>,
    private val rows: List<SharePreviewRow>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return rowType(rows[index])
    }
}
