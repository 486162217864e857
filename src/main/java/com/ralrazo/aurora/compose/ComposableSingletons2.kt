package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.b1_2
import androidx.compose.runtime.internal.b_2

import kotlin.jvm.functions.Function3

/**
 * Holds the share-button content lambda as one shared instance so it is not recreated on each
 * composition.
 */
object ComposableSingletons2 {
    val shareButtonLambda: Function3<b1_2, androidx.compose.runtime.h_2, Int, Unit> =
        b_2.b(
            -1000244562,
            false,
            ShareButtonLambda,
        )
}
