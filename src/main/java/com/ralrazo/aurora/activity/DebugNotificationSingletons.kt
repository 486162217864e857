package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable lambda singletons of the debug notification screen. */
internal object DebugNotificationSingletons {
    /**
     * Singleton lambdas with no captures, built once, so the screen passes the same instance on
     * every recomposition.
     */
    val delayTimeLabel: @Composable () -> Unit = {
        Text("\u5ef6\u65f6\u901a\u77e5\u65f6\u95f4\uff08\u79d2\uff09")
    }

    /** The button labels take the row scope of the button content. */
    val sendNotificationLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d1\u9001\u666e\u901a\u901a\u77e5")
    }

    val sendAlarmNotificationLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d1\u9001 alarm \u901a\u77e5")
    }

    val openNotificationSettingsLabel: @Composable RowScope.() -> Unit = {
        Text("\u6253\u5f00\u5e94\u7528\u901a\u77e5\u8bbe\u7f6e")
    }

    /**
     * This lambda takes a lazy item scope instead of a row scope: it is the list's only item when
     * no channel has been created.
     */
    val noChannelsLabel: @Composable LazyItemScope.() -> Unit = {
        Text("\u6682\u65e0\u5df2\u521b\u5efa\u7684\u901a\u77e5\u6e20\u9053")
    }
}
