package app.coroutine;

import coil.size.d_2;

public abstract class SuspendAdapters {
  /**
   * Wraps the size in a SizeHolder so it can be handed out as a SuspendCall.
   */
  public static final SuspendCall adapt(d_2 size) {
    return new SizeHolder(size);
  }
}
