package com.ralrazo.aurora.widget

import app.AppContext
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A style picked in the widget gallery is handed to the next widget of that type only, once,
 * and a widget set to that style draws with the style's layout and light/dark look.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetPendingSelectionTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun pendingStyleGoesOnceToItsWidgetType() {
        val manager = WidgetSettingInfoManager.instance
        manager.savePendingSelection(WidgetSettingInfo.TYPE_DAY_PLUS2, manager.dayplus2Night, null)

        assertNull(manager.takePendingSelection(WidgetSettingInfo.TYPE_MONTH))
        val selection = manager.takePendingSelection(WidgetSettingInfo.TYPE_DAY_PLUS2)
        assertEquals(manager.dayplus2Night, selection?.widgetStyleId)
        assertNull(manager.takePendingSelection(WidgetSettingInfo.TYPE_DAY_PLUS2))

        val setting = WidgetSettingInfo(type = WidgetSettingInfo.TYPE_DAY_PLUS2, widgetStyleId = selection?.widgetStyleId)
        val config = TaskItemConfig(setting, 0)
        val style = manager.findStyle(manager.dayplus2Night)
        assertEquals(style, config.widgetStyle)
        assertEquals(style.isLight, config.isLightTheme)
        assertFalse(config.widgetBg.bgImage.isNullOrEmpty())
    }
}
