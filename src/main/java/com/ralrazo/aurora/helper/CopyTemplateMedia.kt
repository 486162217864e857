package com.ralrazo.aurora.helper

import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.IoUtils

/**
 * Copies the template event's media directory into the editing event's directory; nothing is
 * copied when the template has none.
 */
suspend fun copyTemplateMedia(eventBean: EventBean, eventEditHelper: EventEditHelper) {
    eventEditHelper.run {
        MediaHelper.run {
            val mediaDir = eventDir(eventBean.syncId)
            if (mediaDir.exists()) {
                IoUtils.copyDir(mediaDir, eventDir(editEvent.syncId))
            }
        }
    }
}
