package app.recorder;

import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.model.MediaBean;

import intent.StringUtils;
import intent.ViewUtils;
import app.recycler.ViewHelperHolder;

/**
 * List item for one audio attachment that acts as its own PlaybackListener, so the player drives
 * its views directly.
 */
public class AudioViewHolder extends ViewHelperHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaybackListener {
  public View audioRoot;
  public View borderView;
  public ImageView deleteIcon;
  public TextView descText;
  public TextView durationText;
  public TextView timeText;
  public View seekBarLayout;
  public SeekBar seekBar;
  public ImageView playIcon;
  public TextView nameText;
  public ViewGroup nameLayout;

  public MediaBean media;
  public ViewHelperHolder helper;
  public AudioActionListener listener;

  public boolean playing;
  public long duration;

  public void bindMediaInfo() {
    duration = media.getDuration();
    if (durationText != null) {
      durationText.setText(StringUtils.formatDuration(duration));
    }
    String customName = media.getCustomName();
    if (!StringUtils.isEmpty(customName)) {
      helper.setTextOrGone(nameText, media.getCustomName());
    } else {
      helper.setTextOrGone(nameText, media.getFileName());
    }
    helper.setTextOrGone(descText,
        StringUtils.formatDuration(duration) + " | " + StringUtils.formatSize(media.getSize()));
    playIcon.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
    audioRoot.setOnClickListener(this);
    deleteIcon.setOnClickListener(this);
  }

  public void initViews(View view) {
    helper = new ViewHelperHolder(view);
    audioRoot = view.findViewById(R.id.audio_root);
    durationText = view.findViewById(R.id.audio_duration);
    nameText = view.findViewById(R.id.audio_name);
    nameLayout = view.findViewById(R.id.audio_name_layout);
    descText = view.findViewById(R.id.audio_name_desc);
    playIcon = view.findViewById(R.id.audio_icon_play);
    deleteIcon = view.findViewById(R.id.audio_icon_delete);
    timeText = view.findViewById(R.id.audio_time);
    seekBar = view.findViewById(R.id.audio_seekbar);
    borderView = view.findViewById(R.id.audio_border);
    Rect sliderRect = new Rect();
    seekBarLayout = view.findViewById(R.id.audio_seekbar_layout);
    // Forwards touches on the wider layout to the seek bar, keeping them vertically centred
    seekBarLayout.setOnTouchListener((v, event) -> {
      view.getHitRect(sliderRect);
      long downTime = event.getDownTime();
      long eventTime = event.getEventTime();
      int action = event.getAction();
      float x = event.getX();
      float y = (float) (sliderRect.top + sliderRect.height() / 2);
      int metaState = event.getMetaState();
      MotionEvent newEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
      // The obtained event is never recycled.
      return seekBar.onTouchEvent(newEvent);
    });
  }

  public void setListener(AudioActionListener listener) {
    this.listener = listener;
  }

  /**
   * A null media leaves earlier bindings and listeners in place.
   */
  public void setMedia(MediaBean mediaBean) {
    media = mediaBean;
    if (media != null) {
      bindMediaInfo();
    }
  }

  @Override
  public Uri getContentUri() {
    // Throws if no media has been set.
    return media.parseContentUri();
  }

  @Override
  public void onProgress(long playerProgress, long bufferedProgress, long totalDuration) {
    duration = totalDuration;

    int progress = 0;
    // A zero duration gives 0% and avoids division by zero. For example, 30000 of 120000 ms gives
    // 25.
    int playedPercent = duration == 0 ? 0 : (int) (playerProgress * 100 / duration);
    int bufferedPercent = duration == 0 ? 0 : (int) (bufferedProgress * 100 / duration);

    // Reaching or passing the duration switches back to the name view and empties the bar,
    // including secondary progress.
    if (playerProgress == duration || playerProgress > duration) {

      timeText.setText(StringUtils.formatDuration(duration));

      if (helper != null) {
        helper.setVisible(nameLayout, true);
        helper.setVisible(durationText, false);
        helper.setVisible(timeText, false);
        helper.setVisible(seekBarLayout, false);
      }
      bufferedPercent = 0;
    } else {
      timeText.setText(StringUtils.formatDuration(playerProgress));
      progress = playedPercent;
    }
    seekBar.setProgress(progress);
    seekBar.setSecondaryProgress(bufferedPercent);
  }

  @Override
  public void onReset() {
    playing = false;
    if (playIcon != null) {
      playIcon.setImageResource(R.drawable.audio_icon_pause);
    }
    if (helper != null) {
      helper.setVisible(nameLayout, true);
      helper.setVisible(durationText, false);
      helper.setVisible(timeText, false);
      helper.setVisible(seekBarLayout, false);
    }
    // With a position of 0 the bar resets to empty, unless duration is also 0, in which case the
    // ended branch runs.
    onProgress(0, 0, duration);
  }

  @Override
  public int getPlaybackMode() {
    return 0;
  }

  @Override
  public void onPlayingState(boolean isPlaying, boolean isBuffering) {
    playing = isPlaying;
    // While buffering the icon keeps its current image, but the playback views are still shown.
    if (playIcon != null && !isBuffering) {
      if (isPlaying) {
        playIcon.setImageResource(R.drawable.audio_icon_play_anim);
        playIcon.setSelected(true);
      } else {
        playIcon.setImageResource(R.drawable.audio_icon_pause);
        playIcon.setSelected(false);
      }
      ViewUtils.setAnimationRunning(playIcon, isPlaying);
    }
    if (helper != null) {
      helper.setVisible(nameLayout, false);
      helper.setVisible(durationText, true);
      helper.setVisible(timeText, true);
      helper.setVisible(seekBarLayout, true);
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) { }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) { }

  public AudioViewHolder(View view) {
    super(view);
    this.initViews(view);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.audio_icon_play) {
      if (listener != null) {
        listener.onPlayClick(this);
      }
    } else if (v.getId() == R.id.audio_root) {
      if (listener != null) {
        listener.onItemClick(this);
      }
    } else if (v.getId() == R.id.audio_icon_delete) {
      if (listener != null) {
        listener.onDeleteClick(this, this.media);
      }
    }
  }
}
