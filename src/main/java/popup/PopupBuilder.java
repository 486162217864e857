package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Settings of one {@link FloatPopup}: layout, size, anchor, offsets and listeners. An x offset of
 * {@link #ALIGN_END} puts the popup's end at the anchor's end, {@link #ALIGN_CENTER} centres it
 * on the anchor; a y offset of {@link #ALIGN_END} puts the popup above the anchor. Gravity END or
 * TOP aligns the same way. Other offsets are pixels from the anchor's start and bottom. Margins are
 * added after the alignment.
 */
public class PopupBuilder {
	public static final int ALIGN_END = -100000;
	public static final int ALIGN_CENTER = -100001;

	private final FloatPopup popup;
	private final Activity activity;
	private final int layoutRes;
	private boolean focusable = true;
	private boolean outsideTouchable = true;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private View anchor;
	private int offsetX;
	private int offsetY;
	private int marginX;
	private int marginY;
	private int gravity = Gravity.NO_GRAVITY;
	private FloatPopup.PopupCallback callback;
	private View.OnClickListener clickListener;
	private int[] clickIds;

	public PopupBuilder(FloatPopup popup, Activity activity, int layoutRes) {
		this.popup = popup;
		this.activity = activity;
		this.layoutRes = layoutRes;
	}

	/** The popup this builder fills; its window exists once the content view is created. */
	public FloatPopup popup() {
		return popup;
	}

	public PopupBuilder focusable(boolean focusable) {
		this.focusable = focusable;
		return this;
	}

	public PopupBuilder setOutsideTouchable(boolean touchable) {
		this.outsideTouchable = touchable;
		return this;
	}

	public PopupBuilder width(int width) {
		this.width = width;
		return this;
	}

	public PopupBuilder height(int height) {
		this.height = height;
		return this;
	}

	public PopupBuilder gravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public PopupBuilder setGravity(int gravity) {
		return gravity(gravity);
	}

	public PopupBuilder setAnchor(View anchor) {
		this.anchor = anchor;
		return this;
	}

	public PopupBuilder setAnchorView(View anchor) {
		return setAnchor(anchor);
	}

	public PopupBuilder anchor(View anchor) {
		return setAnchor(anchor);
	}

	public PopupBuilder anchorTo(View anchor) {
		return setAnchor(anchor);
	}

	public PopupBuilder setOffsetX(int offsetX) {
		this.offsetX = offsetX;
		return this;
	}

	public PopupBuilder setOffset(int offsetX) {
		return setOffsetX(offsetX);
	}

	public PopupBuilder offsetX(int offsetX) {
		return setOffsetX(offsetX);
	}

	public PopupBuilder setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	public PopupBuilder setYOffset(int offsetY) {
		return setOffsetY(offsetY);
	}

	public PopupBuilder offsetY(int offsetY) {
		return setOffsetY(offsetY);
	}

	public PopupBuilder marginX(int marginX) {
		this.marginX = marginX;
		return this;
	}

	public PopupBuilder marginY(int marginY) {
		this.marginY = marginY;
		return this;
	}

	public PopupBuilder callback(FloatPopup.PopupCallback callback) {
		this.callback = callback;
		return this;
	}

	public PopupBuilder setOnViewCreated(FloatPopup.PopupCallback callback) {
		return callback(callback);
	}

	public PopupBuilder onViewInflated(FloatPopup.PopupCallback callback) {
		return callback(callback);
	}

	public PopupBuilder onContentCreated(FloatPopup.PopupCallback callback) {
		return callback(callback);
	}

	public PopupBuilder setViewInitListener(FloatPopup.PopupCallback callback) {
		return callback(callback);
	}

	/** The listener gets clicks on the views of the given ids inside the popup. */
	public PopupBuilder setClickListener(View.OnClickListener listener, int... ids) {
		this.clickListener = listener;
		this.clickIds = ids;
		return this;
	}

	public PopupBuilder onItemClick(View.OnClickListener listener, int... ids) {
		return setClickListener(listener, ids);
	}

	public PopupBuilder setItemClick(View.OnClickListener listener, int... ids) {
		return setClickListener(listener, ids);
	}

	/** Inflates the layout into a new window, binds it and hands it to the popup. */
	PopupWindow createWindow() {
		View content = LayoutInflater.from(activity).inflate(layoutRes, null, false);
		PopupWindow window = new PopupWindow(content, width, height, focusable);
		window.setOutsideTouchable(outsideTouchable);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if(clickListener!=null && clickIds!=null) {
			for(int id : clickIds) {
				View v = content.findViewById(id);
				if(v!=null) {
					v.setOnClickListener(clickListener);
				}
			}
		}
		final FloatPopup.PopupCallback cb = callback;
		if(cb!=null) {
			window.setOnDismissListener(cb::onDismiss);
		}
		popup.setWindow(window);
		if(cb!=null) {
			cb.onViewCreated(content);
		}
		return window;
	}

	/** Creates and shows the popup; nothing happens for a finishing activity. */
	public FloatPopup show() {
		if(activity==null || activity.isFinishing() || activity.isDestroyed()) {
			return popup;
		}
		PopupWindow window = createWindow();
		View content = window.getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = content.getMeasuredWidth();
		int popupHeight = content.getMeasuredHeight();
		if(anchor==null) {
			window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, marginX, marginY);
			return popup;
		}
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		int horizontal = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int x;
		if(offsetX==ALIGN_CENTER) {
			x = location[0] + (anchor.getWidth() - popupWidth) / 2;
		} else if(offsetX==ALIGN_END || horizontal==Gravity.RIGHT) {
			x = location[0] + anchor.getWidth() - popupWidth + (offsetX==ALIGN_END ? 0 : offsetX);
		} else {
			x = location[0] + offsetX;
		}
		int y;
		if(offsetY==ALIGN_CENTER) {
			y = location[1] + (anchor.getHeight() - popupHeight) / 2;
		} else if(offsetY==ALIGN_END || vertical==Gravity.TOP) {
			y = location[1] - popupHeight + (offsetY==ALIGN_END ? 0 : offsetY);
		} else {
			y = location[1] + anchor.getHeight() + offsetY;
		}
		window.showAtLocation(anchor, Gravity.TOP | Gravity.START, x + marginX, y + marginY);
		return popup;
	}
}
