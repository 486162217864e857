package com.lorberio.eventsassistant.ui

import android.content.Context

import util.ShareHelper

/**
 * This passes its arguments straight through, and any failure from the helper reaches the caller.
 */
suspend fun exportEventsFile(
    context: Context,
    content: String,
    fileName: String,
    fileExtension: String,
    mimeType: String
) {
    ShareHelper.saveFile(context, content, fileName, fileExtension, mimeType)
}
