package memo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.ralrazo.aurora.editor.span.MyBulletSpan;

import html.HtmlSpanFormatter;
import app.editor.bullet.TextChecks;

public class TodoWidget extends BaseWidget {
    public EditText editText;
    public ViewGroup parentLayout;
    /**
     * Runs after the base constructor, which has already set context; shade values 86 and 87 are
     * passed through unchanged.
     */
    public int normalColor = SkinHelper.getTextColorShade(context, 86);
    public int doneColor = SkinHelper.getTextColorShade(context, 87);
    public View.OnFocusChangeListener focusListener;
    public String savedText;

    public TodoWidget(Context context, ViewGroup parent, boolean isEdit, View.OnFocusChangeListener listener) {
        super(context, parent, isEdit);
        this.focusListener = listener;
    }


    @Override
    public String getText() {
        Editable editable = editText.getText();
        return editable != null ? editable.toString() : null;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public void bindViews() {
        rootView.setTag(R.id.text_place_id, true);
        editText = rootView.findViewById(R.id.et_input);
        parentLayout = rootView.findViewById(R.id.text_parent);
        editText.setOnTouchListener((v, event) -> onTouchText(v, event));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.memo_widget_todo;
    }

    public String getSavedText() {
        return savedText;
    }

    public void setSavedText(String savedText) {
        this.savedText = savedText;
    }

    public String getHtml() {
        String html = "";
        try {
            Editable editable = editText.getText();
            if (TextUtils.isEmpty(editable)) {
                return "";
            }
            Class[] classes = new Class[]{
                    AlignmentSpan.Standard.class,
                    RelativeSizeSpan.class,
                    StrikethroughSpan.class
            };
            // Checks the editable under the name "save" before it is converted.
            String name = "save";
            TextChecks.ignoreSpanned(editable, name);
            SpannableString string = new SpannableString(editable);
            clearSpans(string, 0, string.length(), classes);
            String phe = HtmlSpanFormatter.toHtml(string);
            // Removes the paragraph tags the converter puts just inside quote tags.
            html = phe.replaceAll("<q><p>", "<q>")
                    .replaceAll("</p></q>", "</q>");
        } catch (Exception e) {
        }
        return html;
    }

    // Handles touches on bullet checkboxes; on release swaps the text colour and reports focus.
    public final boolean onTouchText(View v, MotionEvent event) {
        boolean handleAble = false;
        // Only down and up are looked at; moves and cancels go to the EditText.
        if (event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float dx = event.getX();
        float dy = event.getY();
        Editable editable = editText.getEditableText();
        MyBulletSpan mySpans[] = editable.getSpans(0, editable.length(), MyBulletSpan.class);
        int paddingStart = editText.getPaddingStart();
        MyBulletSpan span = null;
        for (MyBulletSpan span1 : mySpans) {
            // x is given relative to the text start by removing the start padding; if bullets
            // overlap, the last one hit wins.
            if (span1.myImageSpan.isTouched(event, dx - paddingStart, dy)) {
                handleAble = true;
                span = span1;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && handleAble) {
            // A tap on the box ticks or unticks it; the text colour swaps with it below.
            span.setChecked(!span.isChecked());
            try {
                if (editText.getCurrentTextColor() == normalColor) {
                    editText.setTextColor(doneColor);
                } else {
                    editText.setTextColor(normalColor);
                }
            } catch (Exception e) {
            }
            // Reports focus only after a tap on a bullet; this needs a focus listener set.
            focusListener.onFocusChange(editText, true);
        }
        // True on both down and up over a bullet, so the EditText never gets that tap.
        return handleAble;
    }
}
