package com.ralrazo.aurora.activity.setting.holiday

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.PhoneTextMetrics
import com.ralrazo.aurora.model.HolidayProvince
import app.theme.LocalSkinColors as LocalAppColors

/**
 * One selectable province row with a fixed height of 48dp, the name cut to one line, a trailing
 * check slot and a divider below.
 */
@Composable
fun ProvinceItem(
    item: HolidayProvince,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    val appColors = LocalAppColors.current

    Column(modifier = Modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A resource id of 0 means no localized name; fall back to the raw name
            val itemName = item.nameResId.takeIf { it != 0 }?.let { context.getString(it) } ?: item.name
            // weight(1f) gives the name all the width left after the 24dp trailing slot, so long
            // names ellipsize before the icon.
            Text(
                modifier = Modifier
                    .weight(1f),
                text = itemName,
                style = PhoneTextMetrics.phoneTextStyleRegular().copy(
                    color = appColors.text.copy(0.87f),
                    fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                    platformStyle = PlatformTextStyle(includeFontPadding = true)
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (item.showDone) {
                Image(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(R.drawable.setting_ic_timezone_select),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(appColors.primary)
                )
            } else {
                // The empty 24dp spacer keeps the name's width the same whether or not the check
                // shows, so text in checked and unchecked rows lines up.
                Spacer(modifier = Modifier.size(24.dp))
            }
        }
        // The divider is inset 16dp at the start to line up with the row's horizontal padding.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp, end = 5.dp),
            color = appColors.text.copy(0.05f)
        )
    }
}
