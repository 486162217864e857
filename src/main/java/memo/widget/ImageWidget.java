package memo.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.editor.entry.DiaryBodyImage;
import com.ralrazo.aurora.model.MediaBean;
import com.ralrazo.aurora.view.EditorLayer;
import com.ralrazo.aurora.view.MemoImageLayout;

import db.ImageActionListener;
import model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageWidget extends BaseWidget implements ImageActionListener {
    public MemoImageLayout imageLayout;
    public ImageActionListener listener;

    /**
     * The list is copied, so later changes to the caller's list are not seen here.
     */
    public ImageWidget(Context context, EditorLayer editorLayer, boolean isEdit, ArrayList list) {
        super(context, editorLayer, isEdit);
        imageLayout.setEntryList(new ArrayList(list));
    }

    public ImageWidget(Context context, EditorLayer editorLayer, boolean preview, DiaryBodyImage diaryBodyImage) {
        super(context, editorLayer, preview);
        imageLayout.setPreView(preview);
        List<MediaBean> list = new ArrayList<>();
        // Only the media bean of each image entry is kept for the layout.
        for (DiaryBodyImage.Info info : diaryBodyImage.getImageList()) {
            list.add(info.getMediaBean());
        }
        imageLayout.setEntryList(list);
    }

    @Override
    public void onImageClick(ImageWidget imageWidget, MediaBean mediaBean, int position) {
        if (listener != null) {
            listener.onImageClick(imageWidget, mediaBean, position);
        }
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public EditText getEditText() {
        return null;
    }

    @Override
    public void bindViews() {
        rootView.setTag(R.id.image_place_id, true);

        imageLayout = rootView.findViewById(R.id.rv_img);
        imageLayout.setChildClickListener(R.id.iv_input_close, (itemInfo, view, position) -> handleCloseClick((ImageItem) itemInfo, view, position));
        imageLayout.setChildClickListener(R.id.iv_input_image, (itemInfo, view, position) -> handleImageClick((ImageItem) itemInfo, view, position));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.memo_widget_image;
    }

    public boolean removeImagesAfter(int imageIndexAfter) {
        List<MediaBean> list = imageLayout.getEntryList();
        // Runs from the end so removals do not shift indices still to be visited; keeps entries up
        // to imageIndexAfter inclusive.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i > imageIndexAfter) {
                MediaBean entry = list.get(i);
                list.remove(entry);
            }
        }
        imageLayout.setItems(list);
        // True when no images are left, so the caller can drop this widget.
        return imageLayout.getItemCount() == 0;
    }

    public boolean removeImage(ImageItem entry) {
        if (imageLayout.getItemCount() > 0) {
            List<ImageItem> list = imageLayout.getItemInfoList();
            // Removes by equality from the item list, then rebuilds the media list from what
            // remains.
            list.remove(entry);
            List<MediaBean> entryList = new ArrayList<>();
            for (ImageItem item : list) {
                entryList.add((MediaBean) item.entry);
            }
            imageLayout.setItems(entryList);
        }
        return imageLayout.getItemCount() == 0;
    }

    public boolean removeLastImage() {
        if (imageLayout.getItemCount() > 0) {
            List<MediaBean> list = imageLayout.getEntryList();
            // Drops the entry at the item count minus one, the last shown image.
            list.remove(imageLayout.getItemCount() - 1);
            imageLayout.setItems(list);
        }
        return imageLayout.getItemCount() == 0;
    }

    public MemoImageLayout getImageLayout() {
        return imageLayout;
    }

    public List getEntryList() {
        return imageLayout.getEntryList();
    }

    public final void handleCloseClick(ImageItem itemInfo, View view, int position) {
        removeImage(itemInfo);
    }

    public final void handleImageClick(ImageItem itemInfo, View view, int position) {
        // Unlike onImageClick, this calls the listener without checking it for null.
        listener.onImageClick(this, (MediaBean) itemInfo.entry, position);
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }
}
