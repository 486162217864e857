package app.calendar.model

import android.net.Uri

/**
 * A ringtone the reminder settings offer: its position in the list it came from, its uri, its
 * name (a string resource for the built-in choices, a title for system and custom sounds) and its
 * RingtoneManager type (5 stands for the notification sounds).
 */
class RingtoneInfo(
    val index: Int,
    val uri: Uri?,
    val textRes: Int,
    val text: String?,
    val type: Int,
    val createTime: Long = 0L
) {
    constructor(index: Int, uri: Uri?, textRes: Int, type: Int) : this(index, uri, textRes, null, type)

    /** A sound the user picked; createTime is when it was added. */
    constructor(index: Int, uri: Uri?, text: String?, type: Int, createTime: Long = 0L) :
        this(index, uri, 0, text, type, createTime)
}
