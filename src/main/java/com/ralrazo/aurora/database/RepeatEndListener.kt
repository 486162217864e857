package com.ralrazo.aurora.database

import kotlin.jvm.internal.Ref

public class RepeatEndListener(
    @JvmField public val valueRef: Ref.ObjectRef<Int?>
) : () -> Unit {
    /**
     * Null tells whoever holds valueRef that no instance remains.
     */
    public override fun invoke() {
        valueRef.element = null
    }
}
