package com.ralrazo.aurora.utils

import app.dialog.ListItem

class ItemTypeComparator : Comparator<Any> {

    override fun compare(listItem1: Any, listItem2: Any): Int {
        // Sort order by item id: 0 first, then 14, then 5, then all others
        fun getItemType(listItem: ListItem): Int {
            return when (listItem.itemId) {
                0 -> 0
                5 -> 2
                14 -> 1
                else -> 3
            }
        }
        // Both arguments must be ListItem or the cast throws. Items with the same rank compare
        // equal.
        return getItemType(listItem1 as ListItem).compareTo(getItemType(listItem2 as ListItem))
    }
}
