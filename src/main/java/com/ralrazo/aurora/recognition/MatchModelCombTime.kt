package com.ralrazo.aurora.recognition

/***
 *  固定类型组合模型
 */
class MatchModelCombTime(private val timeType : TimeType, matchModels : Array<MatchModel>, private val onMatchedListener: ((TimeCache)->Unit)? = null) : MatchModelComb(ModelType.TIME, matchModels){
    /***
     *  类型
     */
    enum class TimeType{
        NumAmPm, NumNum, NumNumAmPm
    }

    /***
     *  按上午/下午换算为24小时制
     */
    fun adjustHour(amPm : Int, hour : Int) : Int{
        // amPm 0 is AM and 1 is PM; any other value leaves the hour unchanged. Example: (1, 3)
        // gives 15, (0, 12) gives 0, (1, 12) gives 12.
        return when(amPm){
            0 -> {
                // am 12 => 0
                if(hour == 12) 0 else hour
            }
            1 -> {
                // pm 12 => 12
                if(hour == 12) 12 else hour + 12
            }
            else -> hour
        }
    }

    /***
     *  AM/PM xx:yy
     */
    fun applyAmPmTime(cache: TimeCache){
        var amPm = 0
        var hourDigit = 1
        for(model in models){
            if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.AmPm ->
                        amPm = model.matched?.value?.toInt() ?: 0
                    else -> {}
                }
            }else if(model is DigitMatchModel){
                // A missing digit value defaults to hour 1; minutes are always 0 on this path.
                hourDigit = model.value ?: 1
            }
        }
        cache.set(adjustHour(amPm, hourDigit), 0)
    }

    /***
     *  xx AM/PM yy
     */
    fun applyNumNumAmPm(cache: TimeCache){
        var amPm = 0
        var hour = -1
        var minute = -1
        for(model in models){
            if(model is DigitMatchModel){
                // The first digit model read is the hour and the second the minute; further digits
                // are ignored.
                if(hour == -1){
                    hour = model.value ?: 1
                    continue
                }
                if(minute == -1){
                    minute = model.value ?: 1
                }
            }else if(model is MatchModelCharsPairInt){
                when(model.charsIntType){
                    MatchModelCharsPairInt.CharsIntType.AmPm ->
                        amPm = model.matched?.value?.toInt() ?: 0
                    else -> {}
                }
            }
        }
        // If fewer than two digit models are present, hour or minute stays -1 and is passed on as
        // -1; adjustHour adds 12 to -1 for PM.
        cache.set(adjustHour(amPm, hour), minute)
    }

    /***
     *  xx yy
     */
    fun applyNumNum(cache: TimeCache){
        var hour = -1
        var minute = 0
        for(model in models){
            if(model is DigitMatchModel){
                if(hour == -1){
                    hour = model.value ?: 1
                    continue
                }
                // Every digit after the first overwrites the minute, so the last one wins; with
                // one digit the minute stays 0.
                minute = model.value ?: 1
            }
        }
        cache.set(hour, minute)
    }

    /***
     *  应用到事件
     */
    fun applyTime(value : TimeCache){
        when(timeType){
            TimeType.NumAmPm -> applyAmPmTime(value)
            TimeType.NumNum -> applyNumNum(value)
            TimeType.NumNumAmPm -> applyNumNumAmPm(value)
        }
        onMatchedListener?.invoke(value)
    }
}
