package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import calendar.agenda.calendarplanner.agendaplanner.R

import kotlin.jvm.functions.Function3

import app.theme.AppTypography

object ShareButtonLambda : Function3<RowScope, Composer, Int, Unit> {
    private val content: @Composable RowScope.() -> Unit = { ShareButtonContent() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        (content as Function3<RowScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    }

    /**
     * Shows the localised share label in the large label style at 16 sp.
     */
    @Composable
    fun ShareButtonContent() {
        // Only the font size is overridden; the colour comes from the surrounding button
        // content.
        Text(
            stringResource(R.string.general_share),
            style = AppTypography.labelLarge().copy(fontSize = 16.sp),
        )
    }
}
