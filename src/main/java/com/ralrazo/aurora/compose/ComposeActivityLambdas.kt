package com.ralrazo.aurora.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import calendar.agenda.calendarplanner.agendaplanner.R
import app.ui.topbar.CommonTopBar

// Composable lambdas of ComposeActivity, created once and shared between compositions.
internal object ComposeActivityLambdas {
    /**
     * Each field is a singleton composable lambda; the fields are read top to bottom, so a lambda
     * used by a later one is declared first.
     */
    @JvmField
    val moreActionsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, "More actions")
    }

    @JvmField
    val navigationIcon: @Composable () -> Unit = {
        // The empty click handler is remembered so the same instance survives recomposition; a
        // fresh lambda each time would make IconButton see a changed argument.
        val onClick = remember { {} }
        // moreActionsIcon is passed as the icon content, so it must be initialised before this
        // lambda runs; object fields initialise top to bottom, which keeps that order.
        IconButton(onClick = onClick, content = moreActionsIcon)
    }

    @JvmField
    val innerPaddingContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Greeting(Modifier.padding(innerPadding))
    }

    @JvmField
    val updateButtonText: @Composable RowScope.() -> Unit = {
        Text("Update")
    }

    @JvmField
    val actionText: @Composable () -> Unit = {
        val onClick = remember { {} }
        Text(
            "Action",
            Modifier.clickable(onClick = onClick),
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    @JvmField
    val settingsText: @Composable () -> Unit = {
        val onNavClick = remember { {} }
        CommonTopBar(
            elevated = true,
            titleRes = R.string.general_settings,
            onNavClick = onNavClick,
            actions = actionText,
        )
    }

    /**
     * Same body as innerPaddingContent; kept as a separate instance so each caller has a distinct
     * composable identity.
     */
    @JvmField
    val paddedContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Greeting(Modifier.padding(innerPadding))
    }

    @JvmField
    val scaffoldContent: @Composable () -> Unit = {
        // settingsText and paddedContent are referenced here, so both must be declared earlier in
        // this object or they would still be null when this runs.
        Scaffold(topBar = settingsText, content = paddedContent)
    }
}
