/*
 * Builds one preview page from a picked media item. newInstance puts the item's uri and mime type
 * into the fragment arguments, and onViewCreated reads them back. It loads the image with Glide
 * and shows the play button only for video types.
 */
package mediaitem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.internal.entity.Item;

/**
 * One page of the media preview pager: the picked image, or a video's frame with a play button
 * that hands the video to a player app.
 */
public class MediaItemFragment extends Fragment {

    private static final String ARGS_URI = "args_uri";
    private static final String ARGS_MIME_TYPE = "args_mime_type";

    /**
     * The values travel in the arguments bundle because the framework recreates fragments with
     * their arguments, so the page survives rotation and process restarts.
     */
    public static MediaItemFragment newInstance(Item item) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_URI, item.contentUri);
        bundle.putString(ARGS_MIME_TYPE, item.mimeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // A fragment created without arguments keeps its inflated layout and never loads an image.
        if (args == null) {
            return;
        }
        Uri uri = args.getParcelable(ARGS_URI);
        String mimeType = args.getString(ARGS_MIME_TYPE);
        // The type is matched by prefix: "video/mp4" shows the play button, while "image/jpeg" or
        // a missing type hides it.
        boolean isVideo = mimeType != null && mimeType.startsWith("video");
        View play = view.findViewById(R.id.media_item_play);
        play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        play.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When no app can play the video, startActivity throws and the tap does nothing.
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        });
        ImageView image = view.findViewById(R.id.media_item_image);
        // Glide.with(this) ties the request to the fragment's lifecycle, so a pending load ends
        // with the page.
        Glide.with(this).load(uri).into(image);
    }
}
