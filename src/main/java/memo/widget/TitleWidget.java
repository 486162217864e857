package memo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.firebase.DataReportUtils;

public class TitleWidget extends BaseWidget {
    public EditText titleEdit;
    public TextView timeView;
    public TextView categoryView;
    public View.OnFocusChangeListener focusListener;
    public View divider;
    public LinearLayout parentLayout;
    public TitleEnterListener callback;

    public TitleWidget(Context context, ViewGroup parent, boolean isEdit, View.OnFocusChangeListener listener) {
        super(context, parent, isEdit);
        this.focusListener = listener;
    }

    @Override
    public String getText() {
        Editable editable = titleEdit.getText();
        return editable != null ? editable.toString() : null;
    }

    @Override
    public EditText getEditText() {
        return titleEdit;
    }

    @Override
    public void bindViews() {
        // Marks this block as text for code that reads the root tags.
        rootView.setTag(R.id.text_place_id, true);
        titleEdit = rootView.findViewById(R.id.et_input_title);
        timeView = rootView.findViewById(R.id.tv_time);
        categoryView = rootView.findViewById(R.id.tv_category);
        divider = rootView.findViewById(R.id.view_line);
        parentLayout = rootView.findViewById(R.id.text_parent);
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Shadow the callback parameters; they hold the end of the last insertion for
            // afterTextChanged.
            public int start = 0;
            public int end = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                // End of the inserted run; typing one char at 4 gives end 5.
                this.end = start + count;
            }

            // A typed line break is removed from the title and reported to the callback.
            @Override
            public void afterTextChanged(Editable s) {
                if (end > 0) {
                    try {
                        int index = end - 1;
                        // Only a newline as the last inserted char counts, so a break pasted
                        // mid-text stays.
                        if (index >= 0 && index < s.length() && s.charAt(index) == '\n') {
                            // Deleting here fires the watcher again; that pass inserts nothing, so
                            // end is the start and no char is removed twice.
                            s.delete(end - 1, end);
                            if (callback != null) {
                                callback.onEnter();
                            }
                        }
                    } catch (Exception e) {
                        // Errors from editing the text are reported rather than thrown out of the
                        // text callback.
                        DataReportUtils.reportException(e);
                    }
                }
            }
        });
        titleEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.memo_widget_title;
    }

    public String getSavedText() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            return "";
        }
        // Alignment, size and strike spans are removed before the HTML is built, so they are not
        // saved.
        Class[] classes = new Class[]{
                AlignmentSpan.Standard.class,
                RelativeSizeSpan.class,
                StrikethroughSpan.class
        };
        SpannableString string = new SpannableString(titleEdit.getText());
        clearSpans(string, 0, string.length(), classes);
        return Html.toHtml(string);
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key of a hardware keyboard as well as the soft Done action.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            if (callback != null) {
                callback.onEnter();
            }
            return true;
        }
        return false;
    }

    public void setCategory(boolean exist, String category) {
        categoryView.setVisibility(exist ? View.VISIBLE : View.GONE);
        // An empty category keeps the view shown but leaves its old text.
        if (exist && !category.isEmpty()) {
            categoryView.setText("#" + category);
        }
    }

    public void setCallback(TitleEnterListener callback) {
        this.callback = callback;
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface TitleEnterListener {
        void onEnter();
    }
}
