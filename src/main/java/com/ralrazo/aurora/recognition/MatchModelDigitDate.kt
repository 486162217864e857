package com.ralrazo.aurora.recognition

import kotlin.ranges.IntRange

/***
 *  模型
 */
class MatchModelDigitDate(val digitDateType : DigitDateType, vararg intRanges: IntRange) : DigitMatchModel(*intRanges){
    /***
     *  类型
     */
    enum class DigitDateType{
        /**
         * Tags which date field a digit range model fills.
         */
        Year, Month, Day
    }
}
