package com.ralrazo.aurora.recognition

/***
 *  类型
 */
enum class ModelType{
    /**
     * Category a matcher reports under.
     */
    DATE, TIME, FROM, TO, REPEAT
}
