package com.ralrazo.aurora.utils

import android.content.Context

object MccHelper {
    fun getMcc(context: Context): Int {
        // Returns 0 when the configuration has no mobile country code.
        return context.resources.configuration.mcc
    }
}
