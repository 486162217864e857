package mediation.ad

import android.content.Context

/**
 * 分层系统初始化器
 * 负责在应用启动时初始化分层系统
 */
object SegmentationInitializer {
    
    /**
     * 初始化分层系统
     */
    fun initialize(context: Context) {
        // 初始化用户价值分层系统
        val userValueSegmentation = UserValueSegmentation.getOrCreate(context)
        // The first call creates the instance, which loads history and sets the user property
        // before this log runs.
        AdLogger.debugLog("UserValueSegmentation initialized: ${userValueSegmentation.getCurrentUserValueType()}")
        
        // 调试信息
        if (DebugFlags.enabled2) {
            AdLogger.debugLog(userValueSegmentation.getDebugInfo())
        }
    }
}
