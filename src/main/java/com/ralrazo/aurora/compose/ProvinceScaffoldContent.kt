package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.viewmodel.RegionalViewModel
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Province screen content: the Scaffold with its top bar and body, plus a dimmed
 * progress overlay shown while the view model is busy.
 */
internal class ProvinceScaffoldContent(
    private val activity: RegionalHolidaysProvinceActivity,
    private val model: RegionalViewModel,
    private val item: GoogleHolidayItem,
    private val showPreview: (GoogleHolidayItem) -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        renderContent(p1, p2)
    }

    private fun renderContent(p1: Composer, p2: Int) {
        // Skips recomposition only when no argument changed (low bits equal 2) and the composer
        // allows skipping; otherwise the whole screen is redrawn.
        if ((p2 and 3) == 2 && p1.skipping) { p1.skipToGroupEnd(); return }
        if (isTraceInProgress()) {
            traceEventStart(1473002769, p2, -1, "com.ralrazo.aurora.compose.RegionalHolidaysProvinceActivity.onCreate.<anonymous>.<anonymous> (RegionalHolidaysProvinceActivity.kt:108)")
        }
        // Dark mode is the inverse of the configured light flag, so the theme must be applied
        // before the Scaffold reads LocalAppColors.
        AppTheme(!activity.themeConfig().light, p1, 0)
        val model = this.model
        val activity = this.activity
        val item = this.item
        val showPreview = this.showPreview
        // The Box lets the progress overlay stack on top of the Scaffold instead of being laid out
        // beside it.
        Box(modifier = Modifier) {
                Scaffold(
                    topBar = AddHolidayButtonContent(activity),
                    containerColor = LocalAppColors.current.background(),
                    content = HolidayProvinceScaffoldContent(activity, item, model, showPreview)
                )

                // While the search is active, a 30% black scrim fills the screen and sits above
                // the Scaffold, so the content shows through dimmed.
                if (model.getIsSearchActive()) {
                    Box(modifier = Modifier.align(Alignment.Center).fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                        // Both the progress colour and the container background come from
                        // LocalAppColors, so they follow the theme set above.
                        androidx.compose.material3.CircularProgressIndicator(modifier = Modifier.size(50.dp), color = LocalAppColors.current.primary())
                    }
                }
            }
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
