package com.ralrazo.aurora.view

import android.content.Context
import com.ralrazo.aurora.utils.DateFormatUtils

/**
 * When a reminder offsetMillis before eventTime goes off, as day and time: a 1-hour reminder of an
 * event at 10:00 gives the text of 09:00 that day.
 */
fun Context.getNotifyTimeText(eventTime: Long, offsetMillis: Long): String =
    DateFormatUtils.formatDateTimeWithComma(this, eventTime - offsetMillis)
