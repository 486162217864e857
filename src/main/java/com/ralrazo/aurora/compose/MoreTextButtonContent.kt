package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppColors
import kotlin.jvm.functions.Function3

/**
 * Row content for the "more" button: the label in accent colour with every other text parameter
 * left at its default.
 */
class MoreTextButtonContent(
    private val colors: AppColors,
) : Function3<RowScope, Composer, Int, Unit> {

    @Composable
    fun Content() {
        Text(
            stringResource(R.string.general_more),
            color = colors.accentColor(),
        )
    }

    private val content: @Composable RowScope.() -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        (content as Function3<RowScope, Composer, Int, Unit>).invoke(rowScope, composer, changed)
    }
}
