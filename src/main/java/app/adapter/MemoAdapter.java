package app.adapter;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.database.memo.MemoEntity;
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio;
import com.ralrazo.aurora.editor.entry.DiaryBodyImage;
import com.ralrazo.aurora.editor.entry.DiaryBodyText;
import com.ralrazo.aurora.utils.DateFormatUtils;

import java.util.List;

import diary.DiaryBody;

import html.HtmlSpanFormatter;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

public final class MemoAdapter extends BaseListAdapter {

    /**
     * -1 means no memo is marked as selected.
     */
    public int checkedPosition = -1;

    @Override
    public int getLayoutRes(int pos) {
        return R.layout.widget_adapter_memo;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        MemoEntity data = (MemoEntity) getItem(pos);
        if (helper != null) {
            helper.setTextOrGoneAt(R.id.text_title, data.getTitle());
            bindItemClick(helper, data, pos);
            // An update time of 0 means never edited, so the creation time is shown instead.
            boolean isModified = data.getUpdateTime() != 0;
            long time = isModified ? data.getUpdateTime() : data.getCreateTime();
            String timeStr = DateFormatUtils.INSTANCE.formatDateTime(helper.getContext(), time, false, true, false);

            helper.setTextOrGoneAt(R.id.text_time,  helper.getContext().getString(isModified ? R.string.general_n_update : R.string.general_n_create, timeStr));

            boolean haveImage = false;
            List<DiaryBody> bodyList = data.getBodyList();
            // A memo without a body list shows neither the image nor the voice marker.
            if (bodyList != null) {
                for (DiaryBody body : bodyList) {
                    if (body instanceof DiaryBodyImage) {
                        haveImage = true;
                        break;
                    }
                }
            }

            boolean haveVoice = false;
            List<DiaryBody> bodyList1 = data.getBodyList();
            if (bodyList1 != null) {
                for (DiaryBody body : bodyList1) {
                    if (body instanceof DiaryBodyAudio) {
                        haveVoice = true;
                        break;
                    }
                }
            }
            helper.setVisibleAt(R.id.memo_content_img, haveImage);
            helper.setVisibleAt(R.id.memo_content_voice, haveVoice);

            StringBuilder html = new StringBuilder();
            List<DiaryBody> list = data.getBodyList();
            // Only text blocks feed the preview; image and audio blocks are skipped, in list
            // order.
            if (list != null) {
                for (DiaryBody item : list) {
                    if (item instanceof DiaryBodyText bodyText) {
                        html.append(bodyText.getContentHtml());
                    }
                }
            }

            // The span formatter uses the text view's gravity for alignment.
            SpannableStringBuilder spanned = HtmlSpanFormatter.fromHtml(((TextView) helper.findView(R.id.text_content)).getGravity(), html.toString());
            ((TextView)helper.findView(R.id.text_content)).setText(spanned);
            helper.setVisibleAt(R.id.text_check, pos == checkedPosition);
            // The selected memo gets a ripple background with a primary-coloured stroke; others
            // get the plain rounded fill.
            if (pos == checkedPosition) {
                helper.setBackgroundDrawableAt(R.id.widget_single_memo_root, SkinHelper.getDrawable(helper.getContext(), "ripple/shape_rect_solid:#F5F8FF_corners:12;shape_rect_stroke:primary:2_corners:12"));
            } else {
                helper.setBackgroundDrawableAt(R.id.widget_single_memo_root, SkinHelper.getDrawable(helper.getContext(), "shape_rect_solid:#F5F8FF_corners:12"));
            }

        }
    }

    public final int getSelectedPosition3() {
        return checkedPosition;
    }

    public final void setSelectedPosition3(int position) {
        checkedPosition = position;
    }
}
