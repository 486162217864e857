package model

import android.net.Uri

/**
 * One system ringtone as RingtoneHelper reads it from RingtoneManager: its cursor position, its
 * uri and its title.
 */
data class Ringtone(val index: Int, val uri: Uri, val name: String)
