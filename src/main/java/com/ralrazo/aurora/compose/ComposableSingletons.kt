package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * These lambdas are built once and reused, so the same instance is passed on each use.
 */
object ComposableSingletons {

    /**
     * This renders nothing.
     */
    val contactFieldLambda: @Composable ColumnScope.() -> Unit = {
    }

    /**
     * The String argument is ignored. The image fills whatever size its caller gives it.
     */
    val birthdayIconLambda: @Composable (String) -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_middle_birthday),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
