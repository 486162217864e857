package listener;

import app.calendar.model.SkinItem;

/** Told when the switch or check box of a settings row changes. */
public interface SettingsListener {
    /** Returns the state the row keeps, so a refused change can be set back. */
    boolean onCheckChanged(SkinItem item, boolean checked);
}
