package app.tasks

import java.util.concurrent.Executor

/**
 * Runs a task's completion listener on the thread that completes the task, so awaitTask resumes
 * its coroutine without a thread hop.
 */
internal object CompletionExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
