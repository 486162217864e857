package codeblock

/**
 * One unit of work a sync job runs on its dispatcher: started once, executed with the attempt
 * index until it succeeds or the attempts run out, then told the last error (null on success).
 */
abstract class CodeBlock {

    abstract suspend fun execute(index: Int)

    open fun onStart() {
    }

    open fun onError(e: Throwable?) {
    }
}
