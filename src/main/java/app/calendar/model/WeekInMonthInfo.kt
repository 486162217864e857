package app.calendar.model

import android.content.Context
import com.ralrazo.aurora.database.event.RepeatEngine

class WeekInMonthInfo {
    var indexArray: ArrayList<Int> = ArrayList()
    var numberArray: ArrayList<Int> = ArrayList()

    /**
     * Joins one formatted entry per index with ", ". The i-th number pairs with the i-th index, so
     * numberArray must be at least as long as indexArray or this throws. Empty arrays give "".
     */
    fun toDisplayText(context: Context): String {
        val sb = StringBuilder()
        val indexArray = indexArray
        val numberArray = numberArray
        for (i in indexArray.indices) {
            val index = indexArray[i]
            val number = numberArray[i]
            val text = RepeatEngine.formatWeekInMonth(context, index, number)
            sb.append(text)
            // never append comma symbol at the end.
            if (i != indexArray.size - 1) {
                // " " = space
                sb.append(",").append(" ")
            }
        }
        return sb.toString()
    }

    override fun toString(): String {
        return "WeekInMonthInfo(indexArray=$indexArray, numberArray=$numberArray)"
    }


}
