package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppColors

/**
 * Composable lambda drawing the close icon: 24 dp, labelled with the cancel string, tinted text
 * colour at 70% alpha.
 */
class CancelIconContent(
    private val colors: AppColors,
) : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(
            painterResource(R.drawable.svg_icon_close_round),
            stringResource(R.string.general_cancel),
            Modifier.size(24.dp),
            colors.textColor().copy(alpha = 0.7f),
        )
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
