package app.coroutine;

import coil.size.Size;

public abstract class SuspendAdapters {
  /**
   * Wraps the size in a SizeHolder so it can be handed out as a SuspendCall.
   */
  public static final SuspendCall adapt(Size size) {
    return new SizeHolder(size);
  }
}
