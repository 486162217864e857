package com.ralrazo.aurora.dialog

enum class RepeatFrom {
    EVENT,
    TASK,
}
