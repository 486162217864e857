package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppTypography

/**
 * Lazy list item showing the share text and, unless the watermark is removed,
 * the QR code.
 */
internal class ShareQrCodeItem(
    private val watermarkPreviewText: String,
    private val options: ShareOptions,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    private val content: @Composable LazyItemScope.() -> Unit = {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // A weight of 1 makes the text take the space left in the row, so the 48dp QR image
            // stays at its full size at the end.
            Text(text = watermarkPreviewText, modifier = Modifier.weight(1.0f), color = Color.Black, style = AppTypography.baseTextStyle().copy(fontSize = 16.sp))
            // When the watermark is removed, the QR image is left out entirely and the text fills
            // the whole row.
            if (!options.removeWatermark) {
                Image(painter = painterResource(R.drawable.qr_code_with_logo), contentDescription = stringResource(R.string.phrase_scan_to_download), modifier = Modifier.padding(start = 8.dp).size(48.dp))
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        (content as Function3<LazyItemScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    }
}
