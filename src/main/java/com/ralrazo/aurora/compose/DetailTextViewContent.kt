package com.ralrazo.aurora.compose

import android.content.Context
import android.widget.TextView

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView

import calendar.agenda.calendarplanner.agendaplanner.R

import androidx.core.content.res.ResourcesCompat

import app.theme.AppColors

class DetailTextViewContent(
    private val view: TextView,
    private val colors: AppColors,
    private val state: DetailUiState,
) {

    /**
     * Hosts an existing TextView inside Compose and restyles it whenever colours or state change.
     */
    @Composable
    fun DetailTextView() {
        val view = view
        val factory = remember(view) { { context: Context -> viewOf(view, context) } }
        val colors = colors
        val state = state
        val update = remember(colors, state) {
            { textView: TextView ->
                applyTextStyle(colors, state, textView)
            }
        }
        AndroidView(
            factory = factory,
            modifier = Modifier.fillMaxWidth(),
            update = update,
        )
    }

    private fun viewOf(
        view: TextView,
        it: Context,
    ): TextView = view

    /**
     * Sets the text colour and font; a task in full-content mode uses the light font, everything
     * else the regular one.
     */
    fun applyTextStyle(
        colors: AppColors,
        state: DetailUiState,
        it: TextView,
    ) {
        it.setTextColor(
            colors.primaryTextColor().copy(alpha = if (state.fullContent) 0.5f else 0.87f).toArgb(),
        )
        val roboto =
            if (state.task && state.fullContent) {
                R.font.roboto_light
            } else {
                R.font.roboto_regular
            }
        it.setTypeface(ResourcesCompat.getFont(it.context, roboto))
    }
}
