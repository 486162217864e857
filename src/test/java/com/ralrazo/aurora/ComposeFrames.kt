package com.ralrazo.aurora

import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Compose's AndroidUiDispatcher.Main lives as long as the JVM, while Robolectric empties the main
 * looper and restarts the clock after each test. A dispatch or frame it had posted in an earlier
 * test is then lost, but its flags still say it is pending, so nothing posted later runs: snapshot
 * changes never reach the composition and screens stop recomposing. This clears those flags and
 * the Choreographer's last frame time and dispatches again, so the queued work runs.
 */
object ComposeFrames {
    fun resume() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = dispatcher.choreographer
        ReflectionHelpers.setField(choreographer, "mLastFrameTimeNanos", 0L)
        ReflectionHelpers.setField(choreographer, "mFrameScheduled", false)
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable { })
    }
}
