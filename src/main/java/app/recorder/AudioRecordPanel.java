package app.recorder;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.activity.BaseActivity;
import com.ralrazo.aurora.audio.RecordGramView;
import com.ralrazo.aurora.firebase.AnalyticsEvents;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.ralrazo.aurora.helper.PeriodicRunner;
import com.ralrazo.aurora.model.MediaBean;
import com.ralrazo.aurora.utils.DialogUtils;

import app.dialog.DialogHelper;
import app.recycler.ViewHelperHolder;

import app.toast.ToastUtils;

import intent.AppLogger;
import intent.StringUtils;
import intent.ViewUtils;

import java.io.File;
import java.util.Locale;

public class AudioRecordPanel implements View.OnClickListener {
    public static final String TAG = "n";

    public final PeriodicRunner tickTimer = new PeriodicRunner(100L);

    public final View rootView;

    public final View idleBgView;
    public final View recordingBgView;
    public final View discardLayout;
    public final View saveLayout;
    public final ImageView iconView;
    public final TextView timeView;
    public final RecordGramView gramView;
    public final View startTipView;
    public final TextView limitTipView;
    public BaseActivity activity;

    public int status;

    public long elapsedMillis;
    public long displayedSeconds;
    public MediaRecorder recorder;

    public static int maxDurationMs = 3600000;
    public static int limitWarningMs = 3000000;
    public boolean limitWarningShown;

    public RecordSavedListener saveListener;

    public AppCompatDialog saveDialog;

    /**
     * Runs every 100 ms while the tick timer is active, so elapsedMillis advances in 100 ms steps
     * and stops advancing while paused.
     */
    public final Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            try {
                elapsedMillis += 100L;
                updateTimeText(elapsedMillis);

                if (recorder != null && status == REC_STATUS_START) {
                    int amp = recorder.getMaxAmplitude();
                    // Scale the raw amplitude for the waveform view
                    float ratio = amp / 22760f;
                    updateAmplitude(ratio);
                    // The flag keeps the warning to one post per recording; resetViews clears it
                    // for the next one.
                    if (elapsedMillis >= limitWarningMs && !limitWarningShown && limitTipView.getVisibility() != View.VISIBLE) {
                        limitWarningShown = true;
                        mainHandler.post(limitRunnable);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable limitRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisible(limitTipView, true);
            DataReportUtils.reportEvent("record_60limit_warning_show");
        }
    };
    public final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            onRecordInfo(mr, what, extra);
        }
    };
    public final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            onRecordError(mr, what, extra);
        }
    };
    public File outputDir;
    public File mRecordingFile;

    /**
     * Values 1 and 2 are never assigned, and nothing here ever sets COMPLETE (5), so the branches
     * that check for it are reached only if outside code sets status.
     */
    private static final int REC_STATUS_IDLE = 0;
    private static final int REC_STATUS_START = 3;
    private static final int REC_STATUS_PAUSE = 4;
    private static final int REC_STATUS_COMPLETE = 5;

    public final void onRecordInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // The 200 ms delay lets the recorder finish its info callback before the AutoSaveTask
            // stops and releases it.
            mainHandler.postDelayed(new AutoSaveTask(this), 200L);
        }
    }

    public final void onRecordError(MediaRecorder mr, int what, int extra) {
        AppLogger.log(TAG, "onError", "what = " + what + " extra = " + extra);
        // Any recorder error discards the partial file and returns the panel to idle.
        stopRecording(true);
    }

    public interface RecordSavedListener {
        void onMediaSaved(MediaBean media);
    }

    public AudioRecordPanel(BaseActivity activity, View panelView) {
        this.activity = activity;
        rootView = panelView;
        panelView.setVisibility(View.GONE);
        ViewHelperHolder holder = new ViewHelperHolder(panelView);
        // A tap on the empty area or the panel background closes the page, but only while idle;
        // during a recording it does nothing.
        View.OnClickListener l = v -> onPageSpaceClick(activity, v);
        panelView.setOnClickListener(l);
        holder.setClickListenerForIds(l, R.id.record_page_space);
        idleBgView = panelView.findViewById(R.id.record_bg1);
        recordingBgView = panelView.findViewById(R.id.record_bg2);
        discardLayout = panelView.findViewById(R.id.record_discard_layout);
        saveLayout = panelView.findViewById(R.id.record_save_layout);
        iconView = panelView.findViewById(R.id.record_icon);
        timeView = panelView.findViewById(R.id.record_time);
        gramView = panelView.findViewById(R.id.record_gram);
        startTipView = panelView.findViewById(R.id.record_start_tip);
        limitTipView = panelView.findViewById(R.id.record_limit_tip);

        discardLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        panelView.findViewById(R.id.record_icon_layout).setOnClickListener(this);
    }

    public final void onPageSpaceClick(BaseActivity activity, View v) {
        if (v.getId() == R.id.record_page_space) {
            if (status == REC_STATUS_IDLE && activity != null) {
                activity.onBackPressed();
            }
        }
    }

    public void syncWithActivity() {
        if (ViewUtils.isVisible(rootView)) {
            // 5 is REC_STATUS_COMPLETE.
            if (status == 5) {
                showSaveDialog();
            }
        }
        if (activity != null) {
            ViewUtils.hideKeyboard(rootView);
        }
    }


    public final void updateAmplitude(double ratio) {
        RecordGramView gramView = this.gramView;
        if (gramView != null) {
            gramView.addAmplitude((float) ratio);
        }
    }

    public final void discard() {
        AppLogger.log(TAG, "onDiscard", "");
        stopRecording(true);
        resetViews();
        mRecordingFile = null;
    }

    public final void showPausedState() {
        AppLogger.log(TAG, "onPause", "");
        ViewUtils.setImageResource(iconView, R.drawable.record_icon_play);
    }

    public final void updateTimeText(long millis) {
        // displayedSeconds holds milliseconds despite its name. Comparing whole seconds redraws
        // the text about once every 10 ticks. Example: going from 1900 to 2000 changes 1 to 2 and
        // redraws; 2000 to 2100 does not.
        if ((displayedSeconds / 1000L) != (millis / 1000L)) {
            displayedSeconds = millis;
            ViewUtils.setText(timeView, StringUtils.formatDuration(millis));
        }
    }

    public final void stopAndShowNameDialog() {
        stopRecording(false);
        showNameDialog(activity);
    }

    public final void showRecordingState() {
        AppLogger.log(TAG, "onStart", "");
        ViewUtils.setImageResource(iconView, R.drawable.record_icon_pause);
        ViewUtils.setVisible(startTipView, false);
        ViewUtils.setVisible(discardLayout, true);
        ViewUtils.setVisible(saveLayout, true);
        ViewUtils.setVisible(timeView, true);
        ViewUtils.setVisible(idleBgView, false);
        ViewUtils.setVisible(recordingBgView, true);
    }

    public final void showStoppedState() {
        AppLogger.log(TAG, "onStop", "");
        resetViews();
    }

    public boolean pauseRecording() {
        AppLogger.log(TAG, "pause", "");
        if (recorder != null) {
            try {
                recorder.pause();
                tickTimer.stop();
                return true;
            } catch (Exception e) {
                AppLogger.log(TAG, "pause", "e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns the target file, or null after a failure, which has already run stopRecording(true).
     * The order source, format, encoder, output file, prepare is required by MediaRecorder; any
     * other order throws IllegalStateException.
     */
    public File prepareRecorder() {
        AppLogger.log(TAG, "prepare", "");
        try {
            if (recorder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RecorderWarmup.warmUp();
                    recorder = RecorderFactory.createRecorder(activity);
                } else {
                    recorder = new MediaRecorder();
                }
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The millisecond timestamp gives each recording its own file name in outputDir.
            File file = new File(outputDir, "audio_" + System.currentTimeMillis() + ".aac");
            recorder.setOutputFile(file.getAbsolutePath());
            // When this limit is reached, onRecordInfo receives MAX_DURATION_REACHED and the save
            // runs automatically.
            recorder.setMaxDuration(maxDurationMs);
            recorder.prepare();
            // The listeners are set on every prepare because stopRecording releases the recorder
            // and this creates a new one.
            recorder.setOnInfoListener(infoListener);
            recorder.setOnErrorListener(errorListener);
            return file;
        } catch (Exception e) {
            AppLogger.log(TAG, "prepare", "e = " + e.getMessage());
            stopRecording(true);
        }
        return null;
    }

    public final void resetViews() {
        AppLogger.log(TAG, "restoreViewToInitStatus", "");
        limitWarningShown = false;
        ViewUtils.setVisible(idleBgView, true);
        ViewUtils.setVisible(recordingBgView, false);
        ViewUtils.setImageResource(iconView, R.drawable.record_icon_mic);
        ViewUtils.setVisible(startTipView, true);
        ViewUtils.setVisible(limitTipView, false);
        ViewUtils.setVisible(discardLayout, false);
        ViewUtils.setVisible(saveLayout, false);
        String txt = StringUtils.formatDuration(0L);
        ViewUtils.setText(timeView, txt);
        ViewUtils.setVisible(timeView, false);

        if (gramView != null) {
            gramView.clearPath();
            AppLogger.log(TAG, "restoreViewToInitStatus", "recordGramView clearPath");
        }
    }

    public boolean resumeRecording() {
        AppLogger.log(TAG, "resume", "");
        if (recorder != null) {
            try {
                recorder.resume();
                // Resume creates a new task handle; elapsedMillis continues from where it was when
                // paused.
                tickTimer.start(new PeriodicRunner.TaskHandle(amplitudeTask));
                return true;
            } catch (Exception e) {
                AppLogger.log(TAG, "resume", " e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Duration and warning values of zero or less keep the current static values. Because they are
     * static, a value set here also applies to later panels.
     */
    public void show(File folder, boolean autoStart, int durationMs, int warningMs, RecordSavedListener listener) {
        if (durationMs > 0) {
            maxDurationMs = durationMs;
        }
        if (warningMs > 0) {
            limitWarningMs = warningMs;
        }
        if (activity == null) {
            return;
        }
        outputDir = folder;
        activity.hideSoftInput();
        saveListener = listener;

        // A second call while the panel is visible updates only the folder and the listener; it
        // does not reset or auto-start.
        if (ViewUtils.isVisible(rootView)) {
            return;
        }

        // Under one minute the tip shows seconds, otherwise whole minutes, rounded down. Example:
        // 90000 ms shows 1 minute; 45000 ms shows 45 seconds.
        if (maxDurationMs < 60_000) {
            ViewUtils.setText(limitTipView, activity.getString(R.string.record_limit_tip_seconds, maxDurationMs / 1000));
        } else {
            ViewUtils.setText(limitTipView, activity.getString(R.string.record_limit_tip, (int) (maxDurationMs / 60_000L)));
        }
        DataReportUtils.reportEvent("record_show");
        if (rootView != null) {
            rootView.setKeepScreenOn(true);
        }
        AppLogger.log(TAG, "show", "folder = " + folder.getAbsolutePath());
        ViewUtils.hideKeyboard(rootView);
        try {
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "show", "outDiaryDir mkdirs e = " + e.getMessage());
        }
        ViewUtils.setVisible(rootView, true);
        // resetViews runs before autoStart so the start state is shown on top of a cleared view.
        resetViews();
        if (autoStart) {
            autoStart();
        }
    }

    public void showNameDialog(BaseActivity activity) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_record_name_layout, null);
        final EditText text = dialogView.findViewById(R.id.dialog_input);
        final TextView countView = dialogView.findViewById(R.id.dialog_input_count);
        final int maxLen = 30;
        // The length filter stops input at 30 characters, so the counter's error color appears
        // only when exactly 30 is reached.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        final int countErrorColor = Color.parseColor("#E15656");
        final int countNormalColor = SkinHelper.getTextColorShade(activity, 54);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s != null ? s.length() : 0;
                int color = (len >= maxLen) ? countErrorColor : countNormalColor;
                countView.setTextColor(color);
                String txt = String.format(Locale.getDefault(), "%1$02d/%2$02d", len, maxLen);
                countView.setText(txt);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        text.setOnEditorActionListener((v, actionId, event) -> {
            // Consuming DONE or an unspecified action stops the keyboard from closing or moving
            // focus; only the dialog buttons submit.
            boolean handled = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
            return handled;
        });

        // The starting text has no zero padding ("0/30"), but after the first edit the count is
        // padded ("05/30").
        String txt = String.format(Locale.getDefault(), "%1$d/%2$02d", 0, maxLen);
        countView.setText(txt);

        DialogUtils.builder(activity)
                .setView(dialogView)
                .setTitle(R.string.recording_name)
                .setCancelable(false)
                .setPositiveText(R.string.general_save)
                .setNegativeText(R.string.general_skip)
                .setListener(new DialogHelper.DialogListener() {
                    @Override
                    public void onButtonClick(AppCompatDialog dialog, ViewHelperHolder holder, int res) {
                        String title = null;
                        // res 0 is Save; Skip leaves the title null, and the file name is used
                        // instead.
                        if (res == 0) {
                            title = text.getText().toString();
                            if (StringUtils.isEmpty(title)) {
                                title = null;
                            }
                        }
                        if (mRecordingFile != null && mRecordingFile.exists()) {
                            // The length is read from the finished file rather than the tick
                            // count, because the ticks only track it to the nearest 100 ms. It is
                            // 0 if the read fails.
                            elapsedMillis = readDuration(mRecordingFile.getAbsolutePath());
                            MediaBean media = new MediaBean("audio/aac", mRecordingFile, elapsedMillis);
                            if (title == null || title.isEmpty()) {
                                if (media.getFileName() != null) {
                                    title = media.getFileName();
                                }
                            }
                            media.setCustomName(title);
                            saveListener.onMediaSaved(media);
                        }
                        // The panel hides after both Save and Skip. A missing file saves nothing,
                        // but the panel still closes.
                        hide();
                        mRecordingFile = null;
                    }
                }).show();
    }

    public final void showSaveDialog() {
        AppLogger.log(TAG, "showSaveDialog", "");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Stops a second save dialog from stacking on one that is already showing.
        if (saveDialog == null || !saveDialog.isShowing()) {
            saveDialog = DialogUtils.builder(activity)
                    .setTitle(R.string.record_save_title)
                    .setNegativeText(R.string.general_delete)
                    .setPositiveText(R.string.general_save)
                    .setListener(new DialogHelper.DialogListener() {
                        @Override
                        public void onButtonClick(AppCompatDialog dialog, ViewHelperHolder holder, int res) {
                            if (res == 0) {
                                stopAndShowNameDialog();
                            } else if (1 == res) {
                                stopRecording(true);
                            }
                        }
                    }).show();
        }
    }

    public boolean startRecording() {
        AppLogger.log(TAG, "start", "");
        if (recorder != null) {
            try {
                recorder.start();
                tickTimer.start(new PeriodicRunner.TaskHandle(amplitudeTask));
            } catch (Exception e) {
                stopRecording(true);
                ToastUtils.show(activity, R.string.record_start_fail);
                return false;
            }
        }
        // Also returns true when there is no recorder. toggleRecord only calls this after
        // prepareRecorder has returned a file.
        return true;
    }

    public void stopRecording(boolean deleteFile) {
        AppLogger.log(TAG, "stop", "");
        if (recorder != null) {
            try {
                // stop() throws if the recorder was never started or captured no data; the
                // fallback still resets and releases it so it cannot leak.
                recorder.stop();
                recorder.reset();
                recorder.release();
            } catch (Exception e) {
                AppLogger.log(TAG, "stop1", "e = " + e.getMessage());
                try {
                    recorder.reset();
                    recorder.release();
                } catch (Exception e2) {
                    AppLogger.log(TAG, "stop2", "e = " + e2.getMessage());
                }
            }
            // Always cleared, so the next prepareRecorder creates a new recorder.
            recorder = null;
        }

        tickTimer.stop();

        if (deleteFile) {
            try {
                if (mRecordingFile != null && mRecordingFile.exists()) {
                    boolean deleted = mRecordingFile.delete();
                    AppLogger.log(TAG, "stop", "mRecordingFile delete " + deleted + " " + mRecordingFile.getName());
                }
            } catch (Exception e) {
                AppLogger.log(TAG, "stop", "mRecordingFile delete exception = " + e.getMessage());
            }
        }
        status = REC_STATUS_IDLE;
        showStoppedState();
    }

    public void toggleRecord() {
        AppLogger.log(TAG, "toggleRecord", "status = " + status);
        if (status == REC_STATUS_IDLE) {
            mRecordingFile = prepareRecorder();
            if (mRecordingFile != null) {
                // Stops any timer still running before start() begins a new one, so two timers
                // never tick at once.
                tickTimer.stop();
                if (startRecording()) {
                    status = REC_STATUS_START;
                    // Reset after a successful start; ticks that came before it count toward the
                    // new timer.
                    elapsedMillis = 0;
                    showRecordingState();
                    DataReportUtils.reportEvent("record_start_click");
                } else {
                    status = REC_STATUS_IDLE;
                }
            } else {
                status = REC_STATUS_IDLE;
            }
        } else if (status == REC_STATUS_START) {
            if (pauseRecording()) {
                status = REC_STATUS_PAUSE;
                showPausedState();
                DataReportUtils.reportEvent("record_start_stop_click");
            }
        } else if (status == REC_STATUS_PAUSE) {
            if (resumeRecording()) {
                status = REC_STATUS_START;
                showRecordingState();
            }
        } else if (status == REC_STATUS_COMPLETE) {
            showSaveDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_discard_layout) {
            dismissWithConfirm(true);
        } else if (id == R.id.record_icon_layout) {
            toggleRecord();
        } else if (id == R.id.record_save_layout) {
            stopAndShowNameDialog();
            // elapsedMillis is read after the stop; the name dialog has not yet replaced it with
            // the file's length, so the range reflects the tick count.
            String range = AnalyticsEvents.durationRange(elapsedMillis);
            DataReportUtils.reportEventWithParam("record_start_save_click", "time", range);
        }

    }

    public void autoStart() {
        AppLogger.log(TAG, "autoStart", "");
        if (status != REC_STATUS_START) {
            toggleRecord();
        }
    }

    /**
     * Returns true when the panel was visible and handled the back or discard action, false when
     * it was hidden. An active recording is paused first, then a confirm dialog is shown.
     */
    public boolean dismissWithConfirm(boolean fromDiscardClick) {
        AppLogger.log(TAG, "dismiss", "");
        if (ViewUtils.isVisible(rootView)) {
            if (status == REC_STATUS_IDLE) {
                hide();
                DataReportUtils.reportEvent("record_back_withoutstart");
                return true;
            } else if (status == REC_STATUS_START || status == REC_STATUS_PAUSE) {
                if (fromDiscardClick) {
                    DataReportUtils.reportEvent("record_start_discard_click");
                } else {
                    DataReportUtils.reportEvent("record_start_back_click");
                }
            } else if (status == REC_STATUS_COMPLETE) {
                showSaveDialog();
                return true;
            }
            // A recording that is already paused fails this call, which then just logs and the
            // status stays PAUSE.
            if (pauseRecording()) {
                status = REC_STATUS_PAUSE;
                showPausedState();
            }
            DialogUtils.builder(activity).setTitle(R.string.record_discard_title).setPositiveText(R.string.dialog_discard).setListener(new DialogHelper.DialogListener() {
                @Override
                public void onButtonClick(AppCompatDialog dialog, ViewHelperHolder holder, int res) {
                    if (res == 0) {
                        discard();
                        if (fromDiscardClick) {
                            DataReportUtils.reportEvent("record_discard_dialog_discard");
                        } else {
                            DataReportUtils.reportEvent("record_back_dialog_discard");
                        }
                    } else if (1 == res) {
                        if (fromDiscardClick) {
                            DataReportUtils.reportEvent("record_discard_dialog_cancel");
                        } else {
                            DataReportUtils.reportEvent("record_back_dialog_cancel");
                        }
                    }
                }
            }).show();
            if (fromDiscardClick) {
                DataReportUtils.reportEvent("record_discard_dialog_show");
            } else {
                DataReportUtils.reportEvent("record_back_dialog_show");
            }
            return true;
        }
        return false;
    }

    public final long readDuration(String path) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // If this or extractMetadata throws, release is skipped and the result is 0.
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = StringUtils.parseLong(value, (long) 0);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log(TAG, "mediaMetadata ", "e = " + e.getMessage());
        }
        return duration;
    }

    public final void hide() {
        AppLogger.log(TAG, "hide", "");
        ViewUtils.setVisible(rootView, false);
        // status is set to idle but the recorder is not touched; every path that calls hide has
        // already stopped the recording or never started one.
        status = REC_STATUS_IDLE;
        if (rootView != null) {
            rootView.setKeepScreenOn(false);
        }
    }

}
