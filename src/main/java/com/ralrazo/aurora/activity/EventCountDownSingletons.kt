package com.ralrazo.aurora.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import calendar.agenda.calendarplanner.agendaplanner.R

/** Composable lambda singletons of the event countdown screen. */
internal object EventCountDownSingletons {
    /** The section header above the upcoming countdowns. */
    val upcomingHeader: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(R.string.general_upcoming)
    }

    /** The section header above the countdowns that have passed. */
    val pastHeader: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(R.string.general_past)
    }
}
