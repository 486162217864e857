package app.recycler;

import android.widget.TextView;

/**
 * Collects a text source and an empty-visibility rule, then hands them to the holder's applyText.
 */
public class TextBinder {
	public ViewHelperHolder holder;
	public TextView view;
	public CharSequence text;
	public int textRes;
	/**
	 * True when setText was the last setter called. applyText uses this to choose which source it
	 * checks first.
	 */
	public boolean isText;
	/**
	 * Defaults to 0, which equals View.VISIBLE. Without setEmptyVisibility, empty text makes the
	 * view visible.
	 */
	public int emptyVisibility;

	public TextBinder(ViewHelperHolder holder, TextView view) {
		this.holder = holder;
		this.view = view;
	}

	public void apply() {
		holder.applyText(this);
	}

	public TextBinder setTextRes(int textRes) {
		this.textRes = textRes;
		isText = false;
		return this;
	}

	public TextBinder setText(CharSequence text) {
		this.text = text;
		isText = true;
		return this;
	}

	/**
	 * @param visibility
	 * Visibility given to the view when there is no text to show. Any value other than
	 * VISIBLE, INVISIBLE or GONE leaves the visibility of the view untouched.
	 * @return this binder
	 */
	public TextBinder setEmptyVisibility(int visibility) {
		emptyVisibility = visibility;
		return this;
	}
}
