/*
 * A mutable holder for one track's fields, set one by one through its setters and read back
 * through its getters. Only prepare() changes fields by itself, filling the title and the uri from
 * the other fields when they are empty.
 */
package audio;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One audio track read from MediaStore by MediaLibrary.queryTracks.
 */
public class AudioContent {
    private long id;
    private String title;
    private String displayName;
    /**
     * The track's location kept as a string, unlike albumArtUri, which is held as a Uri.
     */
    private String uri;
    private String path;
    private long dateAdded;
    private long size;
    private long duration;
    private String album;
    private Uri albumArtUri;
    private String artist;
    private String composer;
    private String genre;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public void setAlbumArtUri(Uri albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Makes the track ready to be kept as a chosen sound: a blank title falls back to the display
     * name and a missing uri to the file path.
     */
    public void prepare() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so the title is
        // replaced in both cases. The fallback may itself be null or empty; for example, a null
        // title with display name "song.mp3" becomes "song.mp3".
        if (TextUtils.isEmpty(title)) {
            title = displayName;
        }
        if (TextUtils.isEmpty(uri) && !TextUtils.isEmpty(path)) {
            uri = Uri.fromFile(new java.io.File(path)).toString();
        }
    }
}
