package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

import kotlin.jvm.functions.Function3

/**
 * Holds the share-button content lambda as one shared instance so it is not recreated on each
 * composition.
 */
object ComposableSingletons2 {
    val shareButtonLambda: Function3<RowScope, Composer, Int, Unit> = ShareButtonLambda
}
