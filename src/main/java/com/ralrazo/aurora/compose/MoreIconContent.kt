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

object MoreIconContent : Function2<Composer, Int, Unit> {

    @Composable
    fun draw() {
        val painter = painterResource(R.drawable.svg_icon_more_ver)
        /*
         * Same layout as the top add icon, but drawn in the full theme icon color with no alpha
         * change.
         */
        val color = LocalAppColors.current.iconColor()
        // No content description is given, so screen readers get no label for this icon.
        Icon(painter, null, Modifier.size(24.dp), color)
    }

    private val content: @Composable () -> Unit = { draw() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
