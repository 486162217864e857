package com.ralrazo.aurora.activity

import app.recorder.AudioPlayer
import app.recorder.PlaybackListener

/*
 * Previews of audio on the pages that pick a sound: one shared player; playing the source that is
 * already playing pauses it.
 */

fun BaseActivity.playAudio(source: PlaybackListener) {
    AudioPlayer.getInstance(this).switchListener(source)
}

fun BaseActivity.stopAudio() {
    AudioPlayer.getInstance(this).pausePlayer()
}

fun BaseActivity.seekAudio(source: PlaybackListener?, progress: Int) {
    AudioPlayer.getInstance(this).seekTo(source, progress)
}
