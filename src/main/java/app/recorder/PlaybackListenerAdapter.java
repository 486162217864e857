package app.recorder;

/**
 * Adapter with no-op callbacks and mode 0, so subclasses need only supply getContentUri.
 */
public abstract class PlaybackListenerAdapter implements PlaybackListener {
  @Override
  public int getPlaybackMode() {
    return 0;
  }

  @Override
  public void onPlayingState(boolean isPlaying, boolean isBuffering) {}

  @Override
  public void onProgress(long position, long bufferedPosition, long duration) {}

  @Override
  public void onReset() {}
}
