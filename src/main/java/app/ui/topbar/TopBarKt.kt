package app.ui.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.baseTextStyle

/**
 * Back-arrow top bar with a title and trailing actions, drawn as a Material app bar or, when
 * compact, as a 56dp row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonTopBar(
    elevated: Boolean = false,
    titleRes: Int = 0,
    containerColor: Color = LocalAppColors.current.background,
    onNavClick: () -> Unit,
    actions: @Composable () -> Unit = {
    },
    title: String? = null,
    compact: Boolean = false
) {
    if (compact) {
        // Compact variant: a plain row laid out below the status bar instead of a Material app bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(containerColor)
                .statusBarsPadding()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 52dp slot holds the 48dp icon box aligned to its end, which leaves a 4dp gap at
            // the leading edge.
            Box(
                modifier = Modifier.width(52.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                ClickableBoxIcon(
                    R.drawable.icon_back_24dp_round,
                    "back",
                    48.dp,
                    24.dp,
                    onNavClick,
                    tint = LocalAppColors.current.textPrimary
                )
            }
            // When title is null, titleRes must name a real string resource here; unlike the app
            // bar path below, 0 is not skipped.
            Text(
                text = title ?: stringResource(titleRes),
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.textPrimary.copy(alpha = 0.87f),
                maxLines = 2,
                style = baseTextStyle.copy(
                    fontSize = 16.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = true)
                )
            )
            actions()
        }
        // Returning here keeps the Material app bar from also being composed under the compact
        // row.
        return
    }

    TopAppBar(
        title = {
            val text = title ?: titleRes.takeIf { it != 0 }?.let { stringResource(it) }
            if (text != null) {
                Text(
                    text = text,
                    modifier = Modifier.height(56.dp).wrapContentHeight(),
                    color = LocalAppColors.current.textPrimary.copy(alpha = 0.87f),
                    textAlign = TextAlign.Start,
                    maxLines = 2,
                    style = baseTextStyle.copy(fontSize = 16.sp)
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .shadow((if (elevated) 6 else 0).dp, RectangleShape),
        navigationIcon = {
            ClickableBoxIcon(
                R.drawable.icon_back_24dp_round,
                "back",
                36.dp,
                24.dp,
                onNavClick,
                tint = LocalAppColors.current.textPrimary
            )
        },
        actions = {
            actions()
        },
        colors = TopAppBarDefaults.topAppBarColors().copy(containerColor = containerColor)
    )
}
