/*
 * Lets the location hint be passed where a Function2 of Composer and Int is expected.
 */
package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Placeholder text for the location field, exposed as Function2 through invoke.
 */
object LocationHintComposable : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Text(stringResource(R.string.event_location_hint))
    }

    private val content: @Composable () -> Unit = { Content() }

    /**
     * invoke runs the composable lambda with the caller's composer and changed flags, relying on
     * its runtime Function2 form.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
