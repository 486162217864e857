package qa;

import android.text.Editable;
import android.widget.EditText;

import db.EditorCallback;

/**
 * Hooks run around text changes in an EditText. The listener is only set through setListener and
 * may stay null.
 */
public abstract class EditTextAction {

    public EditorCallback listener;

    public void setListener(EditorCallback listener) {
        this.listener = listener;
    }

    public abstract boolean beforeTextChange(EditText editText, Editable editable, int start, int count);

    public abstract boolean afterTextChange(EditText editText, Editable editable, int start, int count);
}
