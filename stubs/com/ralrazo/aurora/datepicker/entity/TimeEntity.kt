/* Stand-in for the AndroidPicker wheel picker library (github.com/gzu-liyujiang/AndroidPicker, on
   JitPack only), which the app ships under its own package: a time of day for the time wheels. */
package com.ralrazo.aurora.datepicker.entity

class TimeEntity(val hour: Int, val minute: Int, val second: Int) {
    companion object {
        @JvmStatic
        fun target(hour: Int, minute: Int, second: Int): TimeEntity = TimeEntity(hour, minute, second)
    }
}
