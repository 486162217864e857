package com.ralrazo.aurora.utils

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * Runs each named task once, after its dependencies succeed and its after-tasks finish in any way.
 */
class AppStartTaskScheduler(
    private val scope: CoroutineScope,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val onStateChanged: (Task) -> Unit,
    private val onFailure: (Throwable) -> Unit
) {
    enum class State {
        WAITING,
        RUNNING,
        SUCCEEDED,
        FAILED,
        BLOCKED,
        CANCELLED
    }

    class Task(val name: String) {
        @Volatile var startedAt: Long? = null
        @Volatile var finishedAt: Long? = null
        val completable: CompletableDeferred<Unit> = CompletableDeferred()
        @Volatile var state: State = State.WAITING
        val createdAt: Long = System.nanoTime()

        val jobHandle: Deferred<Unit> get() = completable
    }

    /**
     * Entries are never removed, so each name runs at most once per scheduler.
     */
    private val tasks = LinkedHashMap<String, Task>()

    @Synchronized
    fun submit(
        name: String,
        dependencies: List<Task> = emptyList(),
        dispatcher: CoroutineDispatcher = backgroundDispatcher,
        after: List<Task> = emptyList(),
        block: suspend () -> Unit
    ): Task {
        // A repeated name returns the first task; the new block and dependency lists are ignored.
        tasks[name]?.let { existing ->
            return existing
        }
        val task = Task(name)
        tasks[name] = task
        onStateChanged(task)

        val job = scope.launch(dispatcher) {
            try {
                // await rethrows a dependency's failure and marks this task BLOCKED; join waits
                // for any outcome.
                dependencies.forEach { it.jobHandle.await() }
                after.forEach { it.completable.join() }
            } catch (e: Throwable) {
                // The dependency's exception completes this task too, so BLOCKED spreads down the
                // chain.
                updateTaskState(task, if (e is CancellationException) State.CANCELLED else State.BLOCKED, e)
                return@launch
            }
            try {
                task.startedAt = System.nanoTime()
                task.state = State.RUNNING
                onStateChanged(task)
                block()
                updateTaskState(task, State.SUCCEEDED)
            } catch (e: Throwable) {
                val cancelled = e is CancellationException
                updateTaskState(task, if (cancelled) State.CANCELLED else State.FAILED, e)
                if (!cancelled) {
                    // Cancellation is recorded but never reported as a failure.
                    onFailure(e)
                }
                // Errors are rethrown after being recorded; other exceptions stay inside this
                // coroutine.
                if (e is Error) throw e
            }
        }
        // Covers cancellation before the body ran, which would otherwise leave the task WAITING;
        // isCompleted prevents a second update.
        job.invokeOnCompletion { cause ->
            if (!task.completable.isCompleted && cause != null) {
                val cancelled = cause is CancellationException
                updateTaskState(task, if (cancelled) State.CANCELLED else State.FAILED, cause)
            }
        }
        return task
    }

    /**
     * finishedAt is set for every final state; startedAt stays null if the block never began.
     */
    private fun updateTaskState(task: Task, state: State, throwable: Throwable? = null) {
        task.finishedAt = System.nanoTime()
        task.state = state
        onStateChanged(task)
        if (throwable == null) {
            task.completable.complete(Unit)
        } else {
            task.completable.completeExceptionally(throwable)
        }
    }
}
