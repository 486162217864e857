package com.ralrazo.aurora.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.LocalSkinColors as LocalAppColors
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Holds the composable lambda that draws the Yahoo pass tip inside the padding a parent scaffold
 * passes in.
 */
internal object YahooPassTipComposables {

    val `lambda-1`: @Composable (PaddingValues) -> Unit = { paddingValues ->
        // The padding is applied as a modifier, so the tip content stays clear of the area
        // the caller reserves.
        drawYahooPassTip(Modifier.padding(paddingValues))
    }
}

/** The steps to make a Yahoo app password, with the screenshot of the Yahoo account page. */
@Composable
internal fun drawYahooPassTip(modifier: Modifier) {
    val textColor = LocalAppColors.current.text
    Column(modifier = modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text(text = stringResource(R.string.yahoo_pass_tip_title), color = textColor, fontSize = 20.sp)
        listOf(
            R.string.yahoo_pass_tip_desc1, R.string.yahoo_pass_tip_desc2, R.string.yahoo_pass_tip_desc3,
            R.string.yahoo_pass_tip_desc4, R.string.yahoo_pass_tip_desc5, R.string.yahoo_pass_tip_desc6,
            R.string.yahoo_pass_tip_desc7
        ).forEach { res ->
            Text(text = stringResource(res), color = textColor, fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
        }
        Image(
            painter = painterResource(R.drawable.yahoo_get_password),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        )
    }
}
