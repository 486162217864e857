package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppColors
import kotlin.jvm.functions.Function3

/**
 * Row content for the save button: the save label on an accent-coloured rounded background, padded
 * 18 dp horizontally, 8 dp vertically.
 */
class SaveTextButtonContent(
    private val colors: AppColors,
) : Function3<RowScope, Composer, Int, Unit> {

    @Composable
    fun Content() {
        // Only the text, modifier, colour and style are supplied; the rest keep their defaults.
        Text(
            stringResource(R.string.general_save),
            Modifier
                .background(colors.accentColor(), CircleShape)
                .padding(18.dp, 8.dp),
            Color.White,
            style = PhoneTextMetrics.phoneTextStyleRegular(),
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
