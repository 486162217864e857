package com.ralrazo.aurora.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.model.MediaBean
import com.zhihu.matisse.internal.entity.Item
import app.toast.ToastUtils

fun getAttachmentsFromIntent(
    intent: Intent,
    context: Context,
    proLimit: Int,
    freeLimit: Int
): EventAttachments? {
    // Returns null only when the extra is absent; an empty list yields empty attachments.
    val attachmentsList = intent.getParcelableArrayListExtra<Uri>("extra_attachments")
    return if (attachmentsList != null) {
        // Only a toast is shown when the count exceeds the limit; the list is still truncated
        // below, never rejected.
        if (attachmentsList.size > proLimit && BillingManager.isProUser) {
            ToastUtils.showToast(context.getString(R.string.phrase_add_photo_success, proLimit))
        } else if (attachmentsList.size > freeLimit && !BillingManager.isProUser) {
            ToastUtils.showToast(context.getString(R.string.phrase_add_photo_limit_num, freeLimit))
        }

        EventAttachments(ArrayList<MediaBean>().apply {
            // Example: with freeLimit 3 and five shared URIs, a free user keeps the first three.
            val maxLimit = if (!BillingManager.isProUser) freeLimit else proLimit
            addAll(attachmentsList.take(maxLimit).map {
                MediaBean(Item(it, BitmapUtils.getWebpMimeType()))
            })
        })
    } else {
        null
    }
}
