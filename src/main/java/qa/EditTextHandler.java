package qa;

import android.text.Editable;
import android.widget.EditText;

import app.editor.bullet.TextChecks;

/**
 * Re-levels bullets both before and after every text change and always returns true.
 */
public class EditTextHandler extends EditTextAction {

    @Override
    public boolean beforeTextChange(final EditText editText, final Editable s, int start, int count) {
        TextChecks.relevelBullets(editText);
        return true;
    }

    @Override
    public boolean afterTextChange(final EditText editText, Editable s, int start, int count) {
        TextChecks.relevelBullets(editText);
        return true;
    }
}
