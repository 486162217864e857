package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import calendar.agenda.calendarplanner.agendaplanner.R

/** Composable lambda singletons of the feature detail screen. */
internal object FeatureDetailSingletons {
    /**
     * The label of the button that goes back one feature (FeatureDetailActivity.kt:75).
     */
    val previousLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_previous))
    }

    // Same pattern as the previous label. Only the resource id differs.
    val nextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_next))
    }
}
