package com.ralrazo.aurora.compose

import app.calendar.model.SkinItem

/**
 * Binds one item to the shared check callback and returns the state the callback decides.
 */
public class ItemCheckAction(
    private val onItemCheckChanged: (SkinItem, Boolean) -> Boolean,
    private val item: SkinItem
) : (Boolean) -> Boolean {
  override fun invoke(selected: Boolean): Boolean {
    return onItemCheckChanged(item, selected)
  }
}
