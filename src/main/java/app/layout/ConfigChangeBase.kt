package app.layout

import android.content.res.Configuration
import com.ralrazo.aurora.utils.ConfigUtils

/**
 * 配置变化处理器基类，提供横屏与大屏判断
 */
abstract class ConfigChangeBase {
    /**
     * Both checks delegate to ConfigUtils; subclasses only gate on their results.
     */
    fun isLandscape(config: Configuration) = ConfigUtils.isLandscape(config)
    fun isLargeScreen(config: Configuration) = ConfigUtils.isTablet(config)
}
