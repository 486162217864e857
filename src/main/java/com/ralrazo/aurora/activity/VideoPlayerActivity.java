package com.ralrazo.aurora.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.ui.PlayerView;

import calendar.agenda.calendarplanner.agendaplanner.R;

/**
 * Full-screen player for the uri passed as the "uri" intent extra. Back and share get click
 * handling; the delete button is hidden.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    public ExoPlayer player;

    public PlayerView playerView;

    public Uri videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        videoUri = getIntent().getParcelableExtra("uri");
        View playCenter = findViewById(R.id.video_player_play_center);
        findViewById(R.id.video_player_toolbar_back).setOnClickListener(this);
        findViewById(R.id.video_player_toolbar_delete).setOnClickListener(this);
        findViewById(R.id.video_player_toolbar_share).setOnClickListener(this);

        findViewById(R.id.video_player_toolbar_back).setVisibility(View.VISIBLE);
        findViewById(R.id.video_player_toolbar_share).setVisibility(View.VISIBLE);
        findViewById(R.id.video_player_toolbar_delete).setVisibility(View.GONE);
        playCenter.setOnClickListener(this);


        playerView = findViewById(R.id.playerView);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Shows the centre play button unless isPlaying() holds. It is refreshed only on playback
        // state changes, not when playWhenReady alone changes.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                playCenter.setVisibility(isPlaying() ? View.GONE : View.VISIBLE);
            }
        });

        // Create a data source factory.
        DefaultDataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(this);
// Create a progressive media source pointing to a stream uri.
        DefaultExtractorsFactory config = new DefaultExtractorsFactory()
                .setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING)
                .setConstantBitrateSeekingEnabled(true);
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, config)
                        .createMediaSource(MediaItem.fromUri(videoUri));
        // Any exception while setting the source or preparing is ignored, and the activity stays
        // open.
        try {
            player.setMediaSource(mediaSource);
// Prepare the player.
            player.prepare();
            // Playback starts on its own as soon as the player is ready.
            player.setPlayWhenReady(true);
        } catch (Exception ignored) {}
    }

    /**
     * True only while media is loaded and not finished (neither IDLE nor ENDED) and playWhenReady
     * is set. Buffering counts as playing.
     */
    public final boolean isPlaying() {
        return player != null && player.getPlaybackState() !=  Player.STATE_ENDED &&
                player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    @Override
    public boolean keepScreenOn() {
        return true;
    }

    @Override
    public boolean isFullScreenPage() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_player_play_center:
                try {
                    int playerState = player.getPlaybackState();
                    if (playerState == Player.STATE_IDLE) {
                        // Idle: playback is simply resumed below.
                    } else if (playerState == Player.STATE_ENDED) {
                        // Seeking to C.TIME_UNSET in the current item restarts it from its default
                        // position. Without this, playWhenReady would not replay ended media.
                        player.seekTo(player.getCurrentMediaItemIndex(), C.TIME_UNSET);
                    }
                    player.setPlayWhenReady(true);
                } catch (Exception ignored) {}
                break;
            case R.id.video_player_toolbar_back:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.video_player_toolbar_share:
                // Shares the same uri that was received in the intent.
                shareImage(videoUri);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Only pauses. The player is kept alive until onDestroy.
            player.setPlayWhenReady(false);
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If stop or release throws, both are tried once more. A second failure is ignored.
        try {
            player.stop();
            player.release();
        } catch (Exception ignored) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignored2) {}
        }
    }
}
