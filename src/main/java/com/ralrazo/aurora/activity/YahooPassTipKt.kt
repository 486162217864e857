package com.ralrazo.aurora.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.bodyTextStyle
import app.theme.AppTypography.headingTextStyle

@Composable
fun drawYahooPassTipContent(modifier: Modifier = Modifier) {
    // The display order follows this list. Only the first entry takes a format argument, so a
    // string inserted at index 0 must accept that argument.
    val descriptions = listOf(R.string.yahoo_pass_tip_desc1, R.string.yahoo_pass_tip_desc2,
            R.string.yahoo_pass_tip_desc3, R.string.yahoo_pass_tip_desc4,
            R.string.yahoo_pass_tip_desc5, R.string.yahoo_pass_tip_desc6,
            R.string.yahoo_pass_tip_desc7)
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = stringResource(R.string.calendars_icloud_get_password),
            modifier = Modifier.padding(top = 8.dp),
            color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
            style = headingTextStyle.copy(fontSize = 14.sp)
        )
        Text(
            text = stringResource(R.string.yahoo_pass_tip_title),
            modifier = Modifier.padding(top = 9.dp),
            color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
            style = bodyTextStyle.copy(fontSize = 14.sp)
        )
        descriptions.forEachIndexed { index, item ->
            // 第一条说明带有账户安全设置页的地址作为格式参数
            val desc = if (index == 0) {
                // A bare host and path is passed as the format argument. The text itself does not
                // include a scheme.
                stringResource(item, "login.yahoo.com/myaccount/security")
            } else {
                stringResource(item)
            }
            Text(
                text = "\u2022  " + desc,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (index == 0) 12.dp else 8.dp),
                color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
                style = bodyTextStyle.copy(fontSize = 14.sp)
            )
        }
        Image(
            painter = painterResource(R.drawable.yahoo_get_password),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp)
        )
    }
}
