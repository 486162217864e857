package app.bullet;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import app.toast.ToastUtils;

import calendar.agenda.calendarplanner.agendaplanner.R;

public class InputLengthFilter implements InputFilter {
    public final int maxLength;
    public int messageResId;
    public Context context;

    public InputLengthFilter(Context context, int maxLength) {
        this.maxLength = maxLength;
        this.context = context;
        this.messageResId = R.string.reach_limit;
    }

    public InputLengthFilter(Context context, int maxLength, int messageResId) {
        this.maxLength = maxLength;
        this.context = context;
        this.messageResId = messageResId;
    }

    @Override
    public CharSequence filter(
            CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        // Room left after the edit replaces dest[dstart, dend). For example, maxLength 10, dest
        // length 8 and 2 chars replaced gives keep = 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            ToastUtils.showResourceToast(context, messageResId);
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            // Turns keep into an end index within source, so the kept part is source[start, keep).
            keep += start;
            // Do not split a surrogate pair. If the cut ends on a high surrogate, drop that half
            // too; if nothing is left, reject the whole input with the toast.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    ToastUtils.showResourceToast(context, messageResId);
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}
