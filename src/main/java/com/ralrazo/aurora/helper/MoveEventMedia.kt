package com.ralrazo.aurora.helper

import com.ralrazo.aurora.database.event.local.EventLocal
import com.ralrazo.aurora.utils.IoUtils

/**
 * Unlike copyTemplateMedia, copies without first checking that the old directory exists.
 */
suspend fun moveEventMedia(oldUniqueId: String, newEventLocal: EventLocal) {
    MediaHelper.run {
        val oldMediaDir = eventDir(oldUniqueId)
        val newMediaDir = eventDir(newEventLocal.uniqueId)
        IoUtils.copyDir(oldMediaDir, newMediaDir)
    }
}
