package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * Contract for a call that takes a Kotlin continuation and returns its result or a suspension
 * marker.
 */
public interface SuspendCall {
  Object invoke(Continuation continuation);
}
