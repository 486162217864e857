package app.recorder;

import com.ralrazo.aurora.model.MediaBean;

/**
 * Actions raised by an audio list item; each passes the item itself as the playback target.
 */
public interface AudioActionListener {
    void onDeleteClick(PlaybackListener listener, MediaBean mediaBean);

    void onItemClick(PlaybackListener listener);

    void onPlayClick(PlaybackListener listener);

    void onSeek(PlaybackListener listener, int position);
}
