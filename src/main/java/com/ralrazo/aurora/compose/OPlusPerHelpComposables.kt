package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import app.ui.topbar.CommonTopBar

import com.ralrazo.aurora.manager.SpecialQaProvider

internal object OPlusPerHelpComposables {
    @JvmField
    val goToSettingsLabel: @Composable RowScope.() -> Unit = {
        // The button style is copied with only the font size replaced by 18 sp. Every other style
        // field keeps its value from buttonStyle.
        Text(
            stringResource(R.string.dialog_xm_permission_guide_go_to_settings),
            color = Color.White,
            style = AppTypography.buttonStyle.copy(fontSize = 18.sp),
        )
    }

    /**
     * This content emits nothing, so the slot it fills stays empty.
     */
    @JvmField
    val emptyContent: @Composable () -> Unit = {}

    @JvmField
    val topBar: @Composable () -> Unit = {
        // The no-op click handler is remembered so the same instance is reused across
        // recompositions. The navigation click does nothing here, so the top bar's back action
        // has no effect in this screen.
        val onNavigationClick = remember { {} }
        CommonTopBar(true, 0, onNavClick = onNavigationClick)
    }

    @JvmField
    val screen: @Composable () -> Unit = {
        // The scroll state is created in the outer lambda and captured by the inner content
        // lambda. It survives recompositions of the padding content.
        val scrollState = rememberScrollState(0)
        // The top bar slot takes the topBar singleton instead of a new lambda, so the same
        // instance is passed on every recomposition.
        Scaffold(
            topBar = topBar,
            containerColor = LocalAppColors.current.background(),
        ) { padding: PaddingValues ->
            OPlusPerScreen(
                padding,
                SpecialQaProvider.createSpecialModel("lockScreen"),
                scrollState,
            )
        }
    }
}
