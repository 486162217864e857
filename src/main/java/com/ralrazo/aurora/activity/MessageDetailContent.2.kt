package com.ralrazo.aurora.activity

/**
 * Display data for one message page. Empty title or description and imageRes 0 each mean that
 * element is omitted.
 */
data class MessageDetailContent(
    val title: String,
    val description: String,
    val action: String?,
    val imageRes: Int,
    val bottomDescription: String? = null
)
