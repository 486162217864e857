package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.LocalSkinColors as LocalAppColors

object TopAddIconContent : Function2<Composer, Int, Unit> {

    @Composable
    fun draw() {
        val painter = painterResource(R.drawable.svg_icon_top_add)
        // Uses the theme icon color at 70% alpha, keeping its red, green and blue channels.
        val color = LocalAppColors.current.iconColor().copy(alpha = 0.7f)
        // A 24 dp icon with no content description, so accessibility services do not announce it.
        Icon(painter, null, Modifier.size(24.dp), color)
    }

    private val content: @Composable () -> Unit = { draw() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
