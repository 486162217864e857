package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.event.model.EventRepeat

/***
 *  固定类型组合模型
 */
class MatchModelCombRepeat(private val repeatCombType : RepeatCombType, matchModels : Array<MatchModel>, private val onMatchedListener: ((EventRepeat)->Unit)? = null) : MatchModelComb(ModelType.REPEAT, matchModels){
    /***
     *  类型
     */
    enum class RepeatCombType{
        /**
         * Each constant selects one of the apply methods in applyRepeat; RepeatlyWord shares the
         * interval-1 path.
         */
        RepeatIntervalWord, RepeatIntervalN, RepeatInterval1, RepeatlyWord
        , RepeatWeekSpecial, RepeatWeekNum
    }

    /***
     *  设置每多久评估
     */
    fun applyIntervalRepeat(repeat: EventRepeat){
        var repeatTypeRaw = 1
        var intervalCount = 1
        for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.RepeatType ->
                        model.matched?.let { repeatTypeRaw = it.value.toInt() }
                    else -> {}
                }
            }else if(model is DigitMatchModel){
                // A digit model with no value counts as an interval of 1; if several digit models
                // are present the last one wins.
                intervalCount = model.value ?: 1
            }
        }
        repeat.repeatType = repeatTypeRaw
        // Intervals of zero or below are clamped to 1, so "every 0" repeats like "every 1".
        repeat.intervalCount = if(intervalCount > 1) intervalCount else 1
    }

    /***
     *  设置每多久评估
     */
    fun applyIntervalWordRepeat(repeat: EventRepeat){
        var repeatTypeRaw = 1
        var intervalCount = 1
        models@ for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.RepeatType -> {
                        model.matched?.let { repeatTypeRaw = it.value.toInt() }
                        // Raw type 5 becomes a weekly repeat on days 6 and 7, raw type 6 a weekly
                        // repeat on days 1 to 5; any other raw type keeps its value and skips the
                        // override below.
                        if(repeatTypeRaw == 5){
                            repeat.repeatWeeklyString = "6,7"
                        }else if(repeatTypeRaw == 6){
                            repeat.repeatWeeklyString = "1,2,3,4,5"
                        }else{
                            // Skipping here keeps the raw repeat type instead of forcing it to
                            // weekly (2).
                            continue@models
                        }
                        // 工作日/周末按每周重复处理
                        repeatTypeRaw = 2
                    }
                    MatchModelCharsPairInt.CharsIntType.LetterNum ->
                        model.matched?.let { intervalCount = it.value.toInt() }
                    else -> {}
                }
            }
        }
        repeat.repeatType = repeatTypeRaw
        // Same clamp as the numeric path: a LetterNum value of 0 or below yields interval 1.
        repeat.intervalCount = if(intervalCount > 1) intervalCount else 1
    }

    /***
     *  设置每次
     */
    fun applyInterval1Repeat(repeat: EventRepeat){
        var repeatTypeRaw = 1
        for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.RepeatType ->
                        model.matched?.let { repeatTypeRaw = it.value.toInt() }
                    else -> {}
                }
            }
        }
        repeat.repeatType = repeatTypeRaw
        // This path never carries a count, so the interval is always 1.
        repeat.intervalCount = 1
    }

    /***
     *  应用到事件重复
     */
    fun applyRepeat(eventRepeat: EventRepeat){
        when(repeatCombType){
            RepeatCombType.RepeatIntervalWord -> applyIntervalWordRepeat(eventRepeat)
            RepeatCombType.RepeatIntervalN -> applyIntervalRepeat(eventRepeat)
            RepeatCombType.RepeatInterval1 -> applyInterval1Repeat(eventRepeat)
            RepeatCombType.RepeatlyWord -> applyInterval1Repeat(eventRepeat)
            RepeatCombType.RepeatWeekSpecial -> applyWeekSpecialRepeat(eventRepeat)
            RepeatCombType.RepeatWeekNum -> applyWeekNumRepeat(eventRepeat)
        }
        onMatchedListener?.invoke(eventRepeat)
    }

    /***
     *  设置每周某一天重复
     */
    fun applyWeekNumRepeat(repeat: EventRepeat){
        var weekNum = -1
        for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.RepeatWeekNum -> {
                        // A RepeatWeekNum model without a match sets 0, which falls outside 1..7
                        // below.
                        weekNum = model.matched?.value?.toInt() ?: 0
                    }
                    else -> {}
                }
            }
        }
        repeat.repeatType = 2
        // Out-of-range day numbers leave an empty weekday string while the type stays weekly; for
        // example 3 gives "3".
        repeat.repeatWeeklyString = if(weekNum in 1..7) "$weekNum" else ""
        repeat.intervalCount = 1
    }

    /***
     *  设置工作日/周末重复
     */
    fun applyWeekSpecialRepeat(repeat: EventRepeat){
        var weekNum = -1
        for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.WeekSpecial -> {
                        // WeekSpecial value 1 selects weekdays and 2 the weekend; a missing match
                        // gives 0.
                        weekNum = model.matched?.value?.toInt() ?: 0
                    }
                    else -> {}
                }
            }
        }
        repeat.repeatType = 2
        // Anything other than 1 or 2 yields an empty weekday string.
        repeat.repeatWeeklyString = when(weekNum){
            1 -> "1,2,3,4,5"
            2 -> "6,7"
            else -> ""
        }
        repeat.intervalCount = 1
    }
}
