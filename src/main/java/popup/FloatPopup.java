package popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds one floating popup window at a time. The window is built from a layout by a
 * {@link PopupBuilder} (create/init/build/bind), shown near an anchor view and closed by
 * {@link #dismiss()}. Building a new popup closes the one shown before.
 */
public class FloatPopup {

	/** Called with the popup's content view once it has been inflated. */
	public interface PopupCallback {
		void onViewCreated(View contentView);

		default void onDismiss() {}
	}

	private PopupWindow window;

	public FloatPopup() {}

	/** Starts a builder for the given layout; the popup appears on {@link PopupBuilder#show()}. */
	public PopupBuilder create(Activity activity, int layoutRes) {
		return new PopupBuilder(this, activity, layoutRes);
	}

	public PopupBuilder init(Activity activity, int layoutRes) {
		return create(activity, layoutRes);
	}

	public PopupBuilder build(Activity activity, int layoutRes) {
		return create(activity, layoutRes);
	}

	public PopupBuilder bind(Activity activity, int layoutRes) {
		return create(activity, layoutRes);
	}

	/** Creates the window of the given builder without showing it. */
	public PopupWindow create(PopupBuilder builder) {
		return builder.createWindow();
	}

	/** A builder for the layout that the caller places itself (see showAtAnchor). */
	public PopupBuilder prepare(Activity activity, int layoutRes) {
		return create(activity, layoutRes);
	}

	/** Shows the layout below the anchor; the callback binds the inflated content view. */
	public void show(Activity activity, int layoutRes, View anchor, PopupCallback callback) {
		if(activity==null || activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		create(activity, layoutRes).setAnchor(anchor).setOnViewCreated(callback).show();
	}

	public void showPopup(Activity activity, int layoutRes, View anchor, PopupCallback callback) {
		show(activity, layoutRes, anchor, callback);
	}

	void setWindow(PopupWindow popupWindow) {
		if(window!=null && window!=popupWindow && window.isShowing()) {
			window.dismiss();
		}
		window = popupWindow;
	}

	public PopupWindow getWindow() {
		return window;
	}

	public PopupWindow getPopupWindow() {
		return window;
	}

	public boolean isShowing() {
		return window!=null && window.isShowing();
	}

	public void dismiss() {
		if(window!=null && window.isShowing()) {
			try {
				window.dismiss();
			} catch(IllegalArgumentException e) {
				// The anchor's window was already removed, so the popup is gone with it.
			}
		}
	}
}
