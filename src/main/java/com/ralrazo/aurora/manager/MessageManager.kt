package com.ralrazo.aurora.manager

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.message.NotifyMessageNewModel
import model.MessageInfo

/**
 * Stores the app's notification messages by type number and maps each type to its title,
 * description and icon.
 */
object MessageManager {

    /**
     * Kept only in memory, so it starts false again on every process start until an insert
     * succeeds.
     */
    private var messageInserted: Boolean = false

    fun isTypeAllowed(messageType: Int): Boolean {
        return when (messageType) {
            // sticker message
            7 -> {
                // Type 7 is the sticker message, shown only to users who have no custom sticker
                // yet.
                !StickerManager.hasCustomSticker()
            }
            else -> {
                true
            }
        }
    }

    fun insertMessages(vararg types: Int) {
        types.forEach {
            val insert = when (it) {
                // Only types 0 to 8 are stored; any other type is skipped and treated as not
                // inserted.
                0, 1, 2, 3, 4, 5, 6, 7, 8 -> {
                    if (isTypeAllowed(it)) {
                        AppDatabase.getInstance().notifyMessageNewDao()
                            .insertMessage(
                                NotifyMessageNewModel(
                                    messageType = it,
                                    createTime = System.currentTimeMillis(),
                                )
                            )
                    } else {
                        -1L
                    }
                }
                else -> -1L
            }
            // A returned row id of -1 means no row was written, so the flag stays unchanged.
            if (insert != -1L) {
                messageInserted = true
            }
        }
    }


    fun isMessageInserted() = messageInserted

    fun setMessageInserted(value: Boolean) {
        messageInserted = value
    }

    /**
     * Unknown types reuse the type 0 help message, so a valid MessageInfo is always returned.
     */
    fun getMessageModel(type: Int) = when (type) {
        0 -> {
            MessageInfo(
                R.string.message_use_help_title,
                R.string.message_use_help_desc,
                R.drawable.icon_message_user_help
            )
        }

        1 -> {
            MessageInfo(
                R.string.message_miss_notify_permission_title,
                R.string.message_miss_notify_permission_desc,
                R.drawable.icon_message_warn
            )
        }

        2 -> {
            MessageInfo(
                R.string.message_miss_notify_get_reminder_event_title,
                R.string.message_miss_notify_get_reminder_event_desc,
                R.drawable.icon_message_warn
            )
        }
        3 -> {
            MessageInfo(
                R.string.message_backup_title,
                R.string.message_backup_desc,
                R.drawable.icon_message_user_help
            )
        }

        4 -> {
            MessageInfo(
                R.string.message_lunar_title,
                R.string.message_lunar_desc,
                R.drawable.icon_message_user_help
            )
            }
        5 -> {
            MessageInfo(
                R.string.calendars_holiday_regional_add,
                R.string.message_holiday_desc,
                R.drawable.icon_message_user_help
            )
        }

        6 -> {
            MessageInfo(
                R.string.phrase_add_moon,
                R.string.phrase_follow_moon,
                R.drawable.icon_message_user_help
            )
        }

        7 -> {
            MessageInfo(
                R.string.message_sticker_title,
                R.string.message_sticker_desc,
                R.drawable.icon_message_user_help
            )
        }

        8 -> {
            MessageInfo(
                R.string.message_share_calendar_title,
                R.string.message_share_calendar_desc,
                R.drawable.icon_message_user_help
            )
        }
        else -> {
            MessageInfo(
                R.string.message_use_help_title,
                R.string.message_use_help_desc,
                R.drawable.icon_message_user_help
            )
        }
    }

}
