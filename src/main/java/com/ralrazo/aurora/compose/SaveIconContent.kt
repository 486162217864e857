package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppColors
import kotlin.jvm.functions.Function2

/**
 * Save icon: a 36 dp accent-coloured rounded square with 8 dp padding on all sides, leaving a 20
 * dp glyph area tinted white-family colour. [invoke] without arguments draws the check icon of the
 * save button in its larger form.
 */
class SaveIconContent(
    private val colors: AppColors,
) : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(
            painterResource(R.drawable.svg_icon_done_24dp),
            stringResource(R.string.general_save),
            Modifier
                .size(36.dp)
                .background(colors.accentColor(), CircleShape)
                .padding(8.dp),
            Color.White,
        )
    }

    /**
     * Size is applied before padding, so the 42dp box holds a 24dp glyph inside 9dp padding.
     */
    @Composable
    @JvmName("invokeLarge")
    operator fun invoke() {
        // The save string serves as content description, since this icon has no visible text.
        Icon(
            painter = painterResource(R.drawable.icon_right),
            contentDescription = stringResource(R.string.general_save),
            modifier = Modifier
                .size(42.dp)
                .background(
                    colors.accentColor(),
                    CircleShape,
                )
                .padding(9.dp),
            tint = Color.White,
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
