package app.recorder;

import android.net.Uri;

/**
 * Target of one playback session, giving the source and receiving state and progress updates.
 */
public interface PlaybackListener {
  Uri getContentUri();

  /**
   * A nonzero value is treated by AudioPlayer as a raw resource id to play in place of
   * getContentUri.
   */
  int getPlaybackMode();

  void onPlayingState(boolean isPlaying, boolean isBuffering);

  void onProgress(long position, long bufferedPosition, long duration);

  void onReset();
}
