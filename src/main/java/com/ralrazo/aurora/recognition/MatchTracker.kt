package com.ralrazo.aurora.recognition

import app.calendar.RecognizedField

/***
 *  匹配跟踪
 */
class MatchTracker(val dataType: Recognition.DataType) {
    private var lastText: String = ""
    private var lastModel: RecognitionMatcher? = null
    var isMatched = false
        private set
    var lastNumber: Int? = null
        private set
    var isUnchanged = false
    private var lastValue: Any? = null
    var start: Int = -1
        private set
    var end: Int = -1
        private set

    fun updateWithResult(result: RecognizedField?, text: CharSequence): Boolean {
        val newText = result?.range?.let { text.subSequence(it.start, it.end).toString() } ?: ""
        // Reports a change when match presence, value or matched text differs from the previous
        // call.
        var changed = isMatched != (result != null) || lastValue != result?.value || lastText != newText
        if(result != null && newText != lastText) {
            isUnchanged = false
        }
        isMatched = result != null
        lastText = newText
        lastValue = result?.value
        lastModel = null
        lastNumber = result?.range?.start
        start = result?.range?.start ?: -1
        end = result?.range?.end ?: -1
        return changed
    }

    /***
     *  按匹配模型更新状态，返回是否有变化
     */
    fun updateWithModel(model: RecognitionMatcher?, charSequence: CharSequence): Boolean{
        model?.let{
            var change = false
            if(lastModel == null){
                change = true
            }
            // Both throw if the model has no result start or match end; resultValue is used as the
            // start index.
            val newStart = model.resultValue!!
            val newEnd = model.matchEnd!!
            // A change in span length counts as changed even when the text is equal.
            if(end - start != newEnd - newStart){
                change = true
            }
            val lastTextNew = charSequence.subSequence(newStart, newEnd).toString()
            /***
             *  某个位置的文字发了改变
             */
            if(lastTextNew != lastText){
                isUnchanged = false
                change = true
            }
            lastText = lastTextNew
            lastValue = null
            isMatched = true;
            lastModel = model
            lastNumber = model.minLength
            start = newStart
            end = newEnd
            return change
        } ?: run{
            // Returns true only if a match existed before, i.e. the match was just lost.
            val result = isMatched
            isMatched = false
            lastValue = null
            lastNumber = null
            lastModel = null
            start = -1
            end = -1
            return result
        }
    }
}
