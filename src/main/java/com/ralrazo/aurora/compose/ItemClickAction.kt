package com.ralrazo.aurora.compose

import app.calendar.model.SkinItem

/**
 * Binds one item to the shared click callback as a no-argument action.
 */
public class ItemClickAction(
    private val onItemClick: (SkinItem) -> Unit,
    private val item: SkinItem
) : () -> Unit {
  override fun invoke() {
    onItemClick(item)
  }
}
