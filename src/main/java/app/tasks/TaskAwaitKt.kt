package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.awaitWithCancellation(source: CancellationTokenSource?): T {
    return awaitTask(this, source)
}

suspend fun <T> Task<T>.await(): T {
    return awaitTask(this, null)
}

suspend fun <T> awaitTask(task: Task<T>, source: CancellationTokenSource?): T {
    // A task that has already finished is read at once, without suspending or adding a listener. A
    // stored exception is checked before the cancelled flag, so it wins.
    if (task.isComplete) {
        var exception: Exception? = task.exception
        if (exception != null) {
            throw exception
        } else {
            var isCanceled = task.isCanceled
            return if (isCanceled == true) {
                throw java.util.concurrent.CancellationException("Task $task was cancelled normally.")
            } else {
                task.result
            }
        }
    } else {
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(CompletionExecutor, OnCompleteListener { completedTask ->
                val error = completedTask.exception
                if (error == null) {
                    if (completedTask.isCanceled) {
                        // A cancelled task cancels the waiting coroutine instead of resuming it
                        // with a value.
                        cont.cancel()
                    } else {
                        cont.resume(completedTask.result)
                    }
                } else {
                    cont.resumeWithException(error)
                }
            })
            // Cancelling the caller cancels the task only when a source is given. await() passes
            // null, so the task keeps running.
            source?.let {
                cont.invokeOnCancellation {
                    source.cancel()
                }
            }
        }
    }
}
