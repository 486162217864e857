package com.ralrazo.aurora.utils

import app.adapter.StickerAdapter
import androidx.recyclerview.widget.GridLayoutManager

class LastRowSpanSizeLookup(private val adapter: StickerAdapter) :
    GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // Only the last item spans 5; all others take 1. On an empty list no position matches.
        return if (adapter.items.size - 1 == position) {
            5
        } else {
            1
        }
    }
}
