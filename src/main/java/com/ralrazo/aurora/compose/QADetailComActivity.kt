package com.ralrazo.aurora.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.core.view.WindowCompat
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingActivityViewOption
import com.ralrazo.aurora.activity.ProActivityNormal
import com.ralrazo.aurora.model.QAModel
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.CommonTopBar

class QADetailComActivity : BaseActivity() {
    companion object {
        /**
         * Callers must store the QAModel under this key, or the model reads as null.
         */
        private const val EXTRA_TYPE = "qaModel"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        // Content draws behind the system bars. innerPadding from the Scaffold below is what keeps
        // the screen clear of its top bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Lazy, so the extra is read once on first use and the same instance is shared by the
        // click handler and the screen. It is null if the extra is missing or not a QAModel.
        val qaModel = lazy { intent.getParcelableExtra<QAModel>(EXTRA_TYPE) }

        // A null model or any type other than the two below makes the click a no-op.
        val onTypeClick: () -> Unit = {
            val mQaModel = qaModel.value
            when (mQaModel?.type) {
                "freeTrial" -> {
                    launchClassWithCallback(ProActivityNormal::class.java) {
                    }
                }

                "startFromMonday" -> {
                    launchClassWithCallback(SettingActivityViewOption::class.java) {
                        it.putString("view_click", "weekStart")
                    }
                }
            }
        }

        setContent {
            AppTheme(skinEntry) {
                // 根据皮肤明暗设置系统栏
                SetSystemNavigationBarColor(!skinEntry.light)

                val scrollState = rememberScrollState()

                Scaffold(topBar = {
                    CommonTopBar(
                        false,
                        0,
                        onNavClick = {
                            finish()
                        }
                    )
                }, containerColor = LocalAppColors.current.bg) { innerPadding ->
                    qaDetailScreen(
                        innerPadding = innerPadding,
                        model = qaModel.value,
                        scrollState = scrollState,
                        onItemClick = onTypeClick,
                    )
                }
            }
        }
    }
}
