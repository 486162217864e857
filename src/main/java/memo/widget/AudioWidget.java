package memo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.database.memo.MemoEntity;
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio;
import com.ralrazo.aurora.model.MediaBean;

import intent.StringUtils;
import intent.ViewUtils;

import app.recorder.AudioActionListener;
import app.recorder.PlaybackListener;

public class AudioWidget extends BaseWidget implements PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public DiaryBodyAudio audio;
    public View audioRootView;
    public ImageView playIcon;
    public TextView nameView;
    public TextView timeView;
    public SeekBar seekBar;
    public View seekBarLayout;
    public TextView durationView;
    public View borderView;
    public boolean playing;
    public long durationMs;
    public AudioActionListener listener;

    public AudioWidget(Context context, ViewGroup parent, boolean preview, MediaBean mediaBean) {
        super(context, parent, preview);
        audio = new DiaryBodyAudio(mediaBean);
        initialize();
    }

    public AudioWidget(Context context, ViewGroup parent, boolean preview, DiaryBodyAudio audio, MemoEntity memo) {
        super(context, parent, preview);
        this.audio = audio;
        initialize();
    }

    @Override
    public Uri getContentUri() {
        return audio.getMediaBean().parseContentUri();
    }

    @Override
    public void onProgress(long current, long secondaryProgress, long total) {
        this.durationMs = total;
        // Percent of the clip played, 0 when the total is unknown; 30000 of 120000 ms gives 25.
        // The long product is taken before the int cast.
        int progress = total == 0 ? 0 : (int) (current * 100 / total);
        int secondaryProgressValue = total == 0 ? 0 : (int) (secondaryProgress * 100 / total);
        // Reaching or passing the end shows the full length, rewinds the bar and returns to the
        // name view, so a finished clip looks like one never played.
        if (current == total || current > total) {
            progress = 0;
            secondaryProgressValue = 0;
            timeView.setText(StringUtils.formatDuration(total));
            ViewUtils.setVisible(nameView, true);
            ViewUtils.setVisible(timeView, false);
            ViewUtils.setVisible(seekBarLayout, false);
        } else {
            timeView.setText(StringUtils.formatDuration(current));
        }
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(secondaryProgressValue);
    }

    @Override
    public void onReset() {
        playing = false;
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.audio_icon_pause);
        }
        ViewUtils.setVisible(nameView, true);
        ViewUtils.setVisible(timeView, false);
        ViewUtils.setVisible(seekBarLayout, false);
        // Re-runs progress at zero so the time text and bar are cleared, using the last known
        // total rather than the stored length.
        onProgress(0, 0, durationMs);
    }

    @Override
    public int getPlaybackMode() {
        // Always mode 0; other values are not used by this widget.
        return 0;
    }

    @Override
    public void onPlayingState(boolean playing, boolean animationUpdate) {
        this.playing = playing;
        if (playIcon != null) {
            // The animated icon while playing and the static one when stopped; the animation is
            // started or stopped with it.
            playIcon.setImageResource(playing ? R.drawable.audio_icon_play_anim : R.drawable.audio_icon_pause);
            playIcon.setSelected(playing);
            ViewUtils.setAnimationRunning(playIcon, playing);
        }
        // While playing, the name gives way to the running time and seek bar.
        ViewUtils.setVisible(nameView, false);
        ViewUtils.setVisible(timeView, true);
        ViewUtils.setVisible(seekBarLayout, true);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public EditText getEditText() {
        return null;
    }

    @Override
    public void bindViews() {
        // Marks the root as holding audio, apart from the widget tag set by BaseWidget.
        rootView.setTag(R.id.audio_place_id, true);
        audioRootView = rootView.findViewById(R.id.audio_root);
        durationView = rootView.findViewById(R.id.audio_duration);
        nameView = rootView.findViewById(R.id.audio_name);
        playIcon = rootView.findViewById(R.id.audio_icon_play);
        timeView = rootView.findViewById(R.id.audio_time);
        seekBar = rootView.findViewById(R.id.audio_seekbar);
        borderView = rootView.findViewById(R.id.audio_border);
        // A single Rect is reused by every touch on the seek layout, so no object is created per
        // event.
        Rect rect = new Rect();
        seekBarLayout = rootView.findViewById(R.id.audio_seekbar_layout);
        seekBarLayout.setOnTouchListener((v, event) -> onSeekTouch(rect, v, event));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.memo_widget_audio;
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
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are sent on, so progress set by playback does not seek back into
        // the player.
        if (fromUser) {
            if (listener != null) {
                listener.onSeek(this, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public DiaryBodyAudio getAudio() {
        return audio;
    }

    /**
     * Runs after the base constructor, so views bound in bindViews already exist here.
     */
    public void initialize() {
        durationMs = audio.getMediaBean().getDuration();
        ViewUtils.setText(durationView, StringUtils.formatDuration(durationMs));
        String customName = audio.getMediaBean().getCustomName();
        // A custom name wins; an empty or null one falls back to the file name.
        ViewUtils.setText(nameView, TextUtils.isEmpty(customName) ? audio.getMediaBean().getFileName() : customName);
        playIcon.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        audioRootView.setOnClickListener(this);
    }

    // Forwards touches on the seek bar layout to the seek bar, keeping x and using the widget's vertical centre.
    public final boolean onSeekTouch(Rect rect, View view, MotionEvent event) {
        // The y value comes from the widget's own bounds in its parent, not from the touch, so a
        // finger slightly off the bar still moves it.
        rootView.getHitRect(rect);
        int centerY = rect.top + rect.height() / 2;
        MotionEvent seekBarEvent = MotionEvent.obtain(
                event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                event.getX(),
                centerY,
                event.getMetaState()
        );
        return seekBar.onTouchEvent(seekBarEvent);
    }

    public void setListener(AudioActionListener listener) {
        this.listener = listener;
    }
}
