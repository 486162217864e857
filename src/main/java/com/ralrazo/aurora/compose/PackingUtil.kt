package com.ralrazo.aurora.compose

/**
 * A request to scroll the calendar management list to the row at [index]. Not a data class: each
 * request is a new value, so asking again for the same row scrolls again.
 */
class PackingUtil(val index: Int)
