package app.recorder;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;

import intent.AppLogger;

/**
 * One shared player driving a single active PlaybackListener at a time; switching listeners
 * releases the previous player.
 */
public class AudioPlayer implements Player.Listener {
  public static AudioPlayer instance;

  /**
   * Only the first caller's context is kept, and the singleton always uses usage 0 with no
   * looping, so the alarm and notification attributes apply only to directly constructed
   * instances.
   */
  public static AudioPlayer getInstance(Context context) {
    if (instance == null) {
      synchronized (AudioPlayer.class) {
        if (instance == null) {
          instance = new AudioPlayer(context, 0, false);
        }
      }
    }
    return instance;
  }

  public final Context context;

  public ExoPlayer player;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public PlaybackListener listener;
  public boolean isNotificationUsage;
  public boolean isAlarmUsage;
  public boolean isLooping;
  /**
   * Reschedules itself every second while playing; onIsPlayingChanged and releasePlayer remove it.
   * A failed progress call is swallowed so the loop keeps running.
   */
  public final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        notifyProgress();
      } catch(Exception e) {
      }
      getHandler(AudioPlayer.this).postAtTime(getProgressRunnable(AudioPlayer.this),
          SystemClock.uptimeMillis() + 1000L);
    }
  };

  public AudioPlayer(Context context, int usage, boolean loop) {
    this.context = context;
    // usage 1 selects notification attributes, 2 alarm attributes, and any other value neither.
    isNotificationUsage = usage == 1;
    isAlarmUsage = usage == 2;
    isLooping = loop;
  }

  /**
   * Player state 2 is buffering.
   */
  public final boolean isBuffering() {
    return player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
  }

  public void pausePlayer() {
    try {
      if (player != null) {
        player.setPlayWhenReady(false);
      }
    } catch (Exception e) {
      AppLogger.log("AudioPlayer", "pausePlayer", " e = " + e);
    }
  }

  /**
   * Builds the player lazily with its attributes and then loads the listener's source. A null
   * listener is ignored, and any failure is swallowed, which leaves the player unprepared.
   */
  public final void preparePlayer(PlaybackListener playbackListener) {
    if (playbackListener == null) {
      return;
    }
    try {
      if (player == null) {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this.context);
        builder.setSeekParameters(new SeekParameters(200L, 200L));
        if (this.isAlarmUsage) {
          AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
          audioAttributes.setUsage(4);
          builder.setAudioAttributes(audioAttributes.build(), false);
        } else if (this.isNotificationUsage) {
          AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
          audioAttributes.setUsage(5);
          builder.setAudioAttributes(audioAttributes.build(), false);
        }
        player = builder.build();
        player.addListener(this);
      }
      if (player != null) {
        if (isAlarmUsage || this.isLooping) {
          // repeat one
          player.setRepeatMode(1);
        }
        Uri uri = playbackListener.getContentUri();
        int playbackMode = playbackListener.getPlaybackMode();
        // A nonzero mode overrides the content URI with the matching raw resource, falling back to
        // the content URI when the data source yields no URI.
        if (playbackMode != 0) {
          // repeat all
          player.setRepeatMode(Player.REPEAT_MODE_ALL);
          Uri rawUri = RawResourceDataSource.buildRawResourceUri(playbackMode);
          DataSpec dataSpec = new DataSpec(rawUri);
          RawResourceDataSource dataSource = new RawResourceDataSource(context);
          dataSource.open(dataSpec);
          Uri rawResourceUri = dataSource.getUri();
          uri = rawResourceUri != null ? rawResourceUri : uri;
        }
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(this.context);
        DefaultExtractorsFactory config = new DefaultExtractorsFactory().setMp3ExtractorFlags(1).setConstantBitrateSeekingEnabled(true);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.
            Factory(factory, config)
            .createMediaSource(MediaItem.fromUri(uri));
        player.setMediaSource(mediaSource);
        player.prepare();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Removes the progress callback first so no tick reads a player being torn down. When removing
   * the listener fails, stop and release are tried once more, and player is nulled in every case.
   */
  public final void releasePlayer() {
    this.mainHandler.removeCallbacks(this.progressRunnable);
    if (this.player != null) {
      AppLogger.log("AudioPlayer", "releasePlayer", "");
      try {
        this.player.removeListener(this);
        this.player.stop();
        this.player.release();
      } catch (Exception e) {
        AppLogger.log("AudioPlayer", "releasePlayer", " e = " + e);
        try {
          this.player.stop();
          this.player.release();
        } catch (Exception ignored) {}
      }
      this.player = null;
    }
  }

  public void seekTo(PlaybackListener playbackListener, int seekProgress) {
    if (listener != playbackListener) {
      switchListener(playbackListener);
    }
    try {
      if (player != null) {
        // Converts a percentage into milliseconds. For example, 25 with a 200000 ms duration gives
        // 50000 ms. The multiplication is done in long.
        long seekDuration = seekProgress * player.getDuration() / 100;
        player.seekTo(seekDuration);
      }
    } catch (Exception ignored) {
    }
  }

  public final boolean isActuallyPlaying() {
    // Playing means the state is neither 4 (ended) nor 1 (idle) and play-when-ready is set, so
    // buffering counts as playing.
    return player != null && player.getPlaybackState() != 4 && player.getPlaybackState() != 1
        && player.getPlayWhenReady();
  }

  public final void startOrPause() {
    AppLogger.log("AudioPlayer", "startOrPausePlayer", "");
    try {
      if (player != null) {
        player.setPlayWhenReady(!player.isPlaying());
      }
    } catch (Exception e) {
      AppLogger.log("AudioPlayer", "startOrPausePlayer", "e = " + e);
    }
  }

  /**
   * Listener is cleared first so callbacks fired during the release do not reach a stale target.
   * The same listener keeps its player, so this toggles play and pause.
   */
  public void switchListener(final PlaybackListener newListener) {
    AppLogger.log("AudioPlayer", "togglePlayer", "" + newListener);
    final PlaybackListener previousListener = listener;
    listener = null;
    if (previousListener != null) {
      if (previousListener != newListener) {
        releasePlayer();
        previousListener.onReset();
      }
    } else {
      releasePlayer();
    }
    listener = newListener;
    if (player == null) {
      preparePlayer(newListener);
    }
    startOrPause();
    if (player == null) {
      newListener.onReset();
    } else {
      // The second argument is play-when-ready, not buffering as the callback's parameter name
      // suggests.
      newListener.onPlayingState(isActuallyPlaying(), player.getPlayWhenReady());
    }
  }

  public final void notifyProgress() {
    if (player != null) {
      boolean ended = player.getPlaybackState() == Player.STATE_ENDED;
      long currentPosition = player.getContentPosition();
      long bufferedPosition = player.getContentBufferedPosition();
      long duration = player.getDuration();
      if (listener != null) {
        // Once ended, the full duration is reported so the UI shows completion rather than a
        // slightly short position.
        listener.onProgress(ended ? duration : currentPosition, bufferedPosition, duration);
      }
    }
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    AppLogger.log("AudioPlayer", "onIsPlayingChanged", String.valueOf(isPlaying));
    mainHandler.removeCallbacks(this.progressRunnable);
    if (isPlaying) {
      this.progressRunnable.run();
    }
    if (listener != null) {
      listener.onPlayingState(this.isActuallyPlaying(), this.isBuffering());
    }
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    AppLogger.log("AudioPlayer", "onPlayerStateChanged", String.valueOf(playbackState));
    if (listener != null) {
      listener.onPlayingState(isActuallyPlaying(), this.isBuffering());
    }
    // On end, a final progress update is sent before the player is released, since notifyProgress
    // needs a live player.
    if (playbackState == Player.STATE_ENDED) {
      this.notifyProgress();
      release();
    }
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    if (error != null) {
      AppLogger.log("AudioPlayer", "onPlayerError", error.getMessage());
    }
  }

  public void release() {
    AppLogger.log("AudioPlayer", "release", "");
    releasePlayer();
  }

  public static Handler getHandler(AudioPlayer audioPlayer) {
    return audioPlayer.mainHandler;
  }

  public static Runnable getProgressRunnable(AudioPlayer audioPlayer) {
    return audioPlayer.progressRunnable;
  }

  public static void runProgressUpdate(AudioPlayer audioPlayer) {
    audioPlayer.notifyProgress();
  }
}
