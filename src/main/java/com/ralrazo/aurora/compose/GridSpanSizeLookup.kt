package com.ralrazo.aurora.compose

import androidx.recyclerview.widget.GridLayoutManager

import app.adapter.AttachmentAdapter

// Matching items take one span, all others take the full three spans.
class GridSpanSizeLookup(private val adapter: AttachmentAdapter) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Media items share a row three to a line; any other item fills the whole row, so the grid
     * must have a span count of three.
     */
    override fun getSpanSize(position: Int): Int {
        return if (adapter.isMediaAt(position)) 1 else 3
    }
}
