package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.AppColors

class DetailIconContent(
    private val colors: AppColors,
) {

    /**
     * The string argument is ignored; the icon is always the same drawable.
     */
    @Composable
    fun DetailIcon(it: String) {
        Image(
            painterResource(R.drawable.ic_middle_birthday),
            null,
            Modifier.fillMaxSize(),
            colorFilter = ColorFilter.tint(colors.primaryTextColor().copy(alpha = 0.87f)),
        )
    }
}
