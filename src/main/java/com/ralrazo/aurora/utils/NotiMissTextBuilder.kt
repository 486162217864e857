package com.ralrazo.aurora.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.view.NotiMissIconSpan

object NotiMissTextBuilder {

    /**
     *  Generates a SpannableString for missed notification text with a leading icon.
     */
    fun buildMissedNotificationText(notiMissDrawable: Drawable, context: Context): SpannableString {
        // The two leading spaces reserve room. The icon span replaces only the first space, and
        // the second keeps a gap before the text.
        val phrase = context.getString(R.string.phrase_notification_miss)

        // 1. 预留两个空格给 icon 占位
        val spannable = SpannableString("  $phrase")

        // 2. 自定义 icon span
        val imageSpan = NotiMissIconSpan(notiMissDrawable, context, 0)

        // 3. 把 icon 放在第一个字符（空格位置）
        spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }


}
