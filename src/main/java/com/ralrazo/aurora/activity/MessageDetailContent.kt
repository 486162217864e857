package com.ralrazo.aurora.activity

/**
 * Text for a message detail page; action and bottomDescription may be null, and bottomDescription
 * defaults to null.
 * Display data for one message page. Empty title or description and imageRes 0 each mean that
 * element is omitted.
 */
internal data class MessageDetailContent(
    val title: String,
    val description: String,
    val action: String?,
    val imageRes: Int,
    val bottomDescription: String? = null
)
