package memo.widget;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import calendar.agenda.calendarplanner.agendaplanner.R;

/**
 * Base for memo editor blocks: each inflates its layout from the constructor and tags the root
 * with itself.
 */
public abstract class BaseWidget {
    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public String key;
    public boolean preview;

    public BaseWidget(Context context, ViewGroup parent, boolean preview) {
        this.context = context;
        this.preview = preview;
        inflater = LayoutInflater.from(context);
        // Inflates inside the base constructor, so bindViews runs before subclass field
        // initialisers and constructor bodies.
        inflate(parent);
    }

    public abstract int getLayoutRes();

    public abstract void bindViews();

    public void inflate(ViewGroup parent) {
        // Not attached here; the caller adds the root to the parent.
        rootView = inflater.inflate(getLayoutRes(), parent, false);
        rootView.setTag(R.id.widget_place_id, this);
        bindViews();
    }

    public View getRootView() {
        return rootView;
    }

    public abstract String getText();

    public abstract EditText getEditText();

    public void setKey(String key) {
        this.key = key;
    }

    public static void clearSpans(Spannable spannable, int start, int end, Class... spanTypes) {
        // No span types means nothing to remove.
        if (spanTypes == null || spanTypes.length == 0) {
            return;
        }
        Object[] spans;
        for (Class spanType : spanTypes) {
            spans = spannable.getSpans(start, end, spanType);
            if (spans != null && spans.length > 0) {
                for (Object span : spans) {
                    spannable.removeSpan(span);
                }
            }
        }
    }

}
