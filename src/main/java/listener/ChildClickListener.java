package listener;

import android.view.View;

/** Told about a click on a child view of a list row, with the row's item and position. */
public interface ChildClickListener {
    void onChildClick(Object item, View view, int position);
}
