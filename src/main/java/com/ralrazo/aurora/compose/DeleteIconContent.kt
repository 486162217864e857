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
 * Delete icon: 24 dp small close glyph labelled with the delete string, tinted text colour at 30%
 * alpha, fainter than cancel's 70%.
 */
class DeleteIconContent(
    private val colors: AppColors,
) : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(
            painterResource(R.drawable.icon_close_round_small),
            stringResource(R.string.general_delete),
            Modifier.size(24.dp),
            colors.textColor().copy(alpha = 0.3f),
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
