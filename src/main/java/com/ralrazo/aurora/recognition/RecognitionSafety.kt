package com.ralrazo.aurora.recognition

internal object RecognitionSafety {

    /**
     * Stack trace and suppression are disabled so throwing this for control flow stays cheap.
     */
    class LimitReached : RuntimeException(null, null, false, false)

    class Budget {
        var steps = 0
        val startNanos = System.nanoTime()

        fun step() {
            steps += 1
            // Steps are capped at one million; the clock is read only every 256 steps to keep the
            // check cheap, and 100 ms elapsed also stops the run.
            if (steps > 1_000_000 || steps and 0xFF == 0 && System.nanoTime() - startNanos > 100_000_000L) {
                throw LimitReached()
            }
        }

        fun checkElapsed() {
            if (System.nanoTime() - startNanos > 100_000_000L) {
                throw LimitReached()
            }
        }
    }

    /***
     * 透明包裹：每次通过 charAt / length / toString 读取字符都计入预算。
     */
    class GuardedCharSequence(val text: CharSequence, val budget: Budget?) : CharSequence {
        override val length: Int get() {
            budget?.step()
            return text.length
        }

        override fun get(index: Int): Char {
            budget?.step()
            return text[index]
        }

        /**
         * Sub-sequences share the same budget, so slicing gives no way around the count.
         */
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            GuardedCharSequence(text.subSequence(startIndex, endIndex), budget)

        override fun toString(): String {
            budget?.step()
            return text.toString()
        }
    }

    const val maxDepth = 8
    val currentBudget: ThreadLocal<Budget?> = ThreadLocal()

    /***
     * 在一个预算内执行识别；超预算、运行时异常、栈溢出或文本超长时返回 null。
     * 已处于预算内的嵌套调用遇到超长文本时抛出 LimitReached。
     */
    fun runGuarded(text: CharSequence, block: () -> Any?): Any? {
        if (currentBudget.get() != null) {
            // Nested runs throw rather than return null so the outermost call ends the whole run;
            // texts over 1000 characters are refused in both cases.
            if (text.length > 1000) throw LimitReached()
            tickBudget()
            return block()
        }
        if (text.length > 1000) return null
        val budget = Budget()
        currentBudget.set(budget)
        return try {
            val result = block()
            // A block that finished within the step cap but past 100 ms still counts as over
            // budget and yields null.
            budget.checkElapsed()
            result
        } catch (e: RuntimeException) {
            null
        } catch (e: StackOverflowError) {
            null
        } finally {
            // Cleared in every case so a later call on this thread starts with a fresh budget
            // instead of nesting.
            currentBudget.remove()
        }
    }

    fun tickBudget() {
        currentBudget.get()?.step()
    }

    fun guard(text: CharSequence): CharSequence =
        GuardedCharSequence(text, currentBudget.get())
}
