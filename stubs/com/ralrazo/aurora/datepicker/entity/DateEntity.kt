/* Stand-in for the AndroidPicker wheel picker library (github.com/gzu-liyujiang/AndroidPicker, on
   JitPack only), which the app ships under its own package: a date for the date wheels, month 1-12. */
package com.ralrazo.aurora.datepicker.entity

import java.util.Calendar

class DateEntity(val year: Int, val month: Int, val day: Int) {
    companion object {
        @JvmStatic
        fun target(year: Int, month: Int, day: Int): DateEntity = DateEntity(year, month, day)

        @JvmStatic
        fun target(calendar: Calendar): DateEntity = DateEntity(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
