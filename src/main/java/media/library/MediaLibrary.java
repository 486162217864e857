package media.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import audio.AudioContent;

/**
 * Reads audio tracks and genres from MediaStore.
 */
public class MediaLibrary {
    public static final Uri externalUri =
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri internalUri =
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    /**
     * Limits queries to rows whose IS_MUSIC flag is non-zero.
     */
    public String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    /**
     * Holds the cursor from the last queryTracks call; it is already closed when that call
     * returns.
     */
    public static Cursor currentCursor;
    public static MediaLibrary instance;

    public final Context appContext;

    public MediaLibrary(Context context) {
        // The instance is static, so it keeps the application context rather than the passed one.
        appContext = context.getApplicationContext();
    }

    /**
     * Created on first call; the context of that first call is the one kept, and later contexts
     * are ignored.
     */
    public static MediaLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new MediaLibrary(context);
        }
        return instance;
    }

    public final String[] projection = new String[] {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.BUCKET_ID,
            MediaStore.Audio.Media.DATE_ADDED
    };


    /**
     * Returns "" when the track has no genre and the last row's name when it has several.
     */
    public final String getGenreName(int id) {
        String genreName = "";
        String[] proj = {
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID};

        Uri genresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", id);
        Cursor cursor = appContext.getContentResolver().query(genresUri, proj, null, null, null);
        int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

        while (cursor.moveToNext()) {
            genreName = cursor.getString(nameColumnIndex);
        }
        cursor.close();

        return genreName;
    }

    public ArrayList queryTracks(Uri uri) {

        ArrayList audio_list = new ArrayList<>();
        // LOWER in the sort order makes the title sort ignore case.
        currentCursor = appContext.getContentResolver().query(uri, projection, selection, null, "LOWER (" + MediaStore.Audio.Media.TITLE + ") ASC");


        if (currentCursor != null) {

            // moveToFirst is false on an empty result, which yields an empty list.
            if (currentCursor.moveToFirst()) {
                do {
                    AudioContent content = new AudioContent();

                    content.setDisplayName(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    content.setTitle(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    long songId = currentCursor.getLong(currentCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    content.setId(songId);
                    // Per-track URI is the queried URI plus "/" plus the row id.
                    content.setUri(Uri.withAppendedPath(uri, String.valueOf(songId)).toString());
                    content.setPath(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    // DATE_ADDED is in seconds and is scaled to milliseconds, e.g. 1,000 becomes
                    // 1,000,000.
                    content.setDateAdded(currentCursor.getLong(currentCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
                    content.setSize(currentCursor.getLong(currentCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    content.setAlbum(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    content.setDuration(currentCursor.getLong(currentCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    long albumId = currentCursor.getLong(currentCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Album art always uses the external albumart path, even when the tracks come
                    // from another URI.
                    content.setAlbumArtUri(Uri.withAppendedPath(Uri.parse("content://media/external/audio/albumart"), String.valueOf(albumId)));
                    content.setArtist(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    content.setComposer(currentCursor.getString(currentCursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER)));
                    // Runs one extra genre query for each track.
                    content.setGenre(getGenreName(currentCursor.getInt(currentCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                    audio_list.add(content);
                    //当游标后面没有数据时退出循环
                } while (currentCursor.moveToNext());
            }
            currentCursor.close();
        }

        return audio_list;
    }
}
