package model

/**
 * The title, description and icon of one message-centre message type.
 */
data class MessageInfo(
    val titleRes: Int,
    val descRes: Int,
    val iconRes: Int,
)
