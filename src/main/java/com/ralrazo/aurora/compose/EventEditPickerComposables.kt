package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

internal object EventEditPickerComposables {
    /**
     * The cancel label of the editor's picker dialogs, in the skin's text colour at half alpha.
     */
    @JvmField
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.general_cancel),
            color = LocalAppColors.current.textColor().copy(alpha = 0.5f),
            style = AppTypography.textButtonStyle(),
        )
    }
}
