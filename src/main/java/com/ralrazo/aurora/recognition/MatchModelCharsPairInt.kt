package com.ralrazo.aurora.recognition

/***
 *  模型
 */
open class MatchModelCharsPairInt(val charsIntType : CharsIntType, pairList : List<Pair<CharSequence, Int>>, matchLetters: Boolean = false, ignoreCase : Boolean = true) :
    PairMatchModel(pairList, matchLetters, ignoreCase) {
    /***
     *  类型
     */
    enum class CharsIntType{
        /**
         * Each constant tags which kind of word list a pair model holds, so the combination models
         * can pick its matched value out of their model list.
         */
        TodayTom, DatePrefix, MonthWord, MonthNum123, WeekWord , AmPm, RepeatType, LetterNum,
        WeekSpecial, RepeatWeekNum
    }
}
