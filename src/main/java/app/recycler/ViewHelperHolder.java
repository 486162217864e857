package app.recycler;

import app.dialog.ItemCheckable;
import app.dialog.OnCheckedChangeListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import intent.StringUtils;
import intent.ViewUtils;

import java.util.HashMap;

/**
 * Holder that looks views up by id and applies null-safe changes to them. Most "At" methods accept
 * an id that is missing from the layout and do nothing.
 */
public class ViewHelperHolder extends RecyclerView.ViewHolder {
	/**
	 * Maps a view id to the result of findViewById, including null results, so a missing id is not
	 * searched again.
	 */
	public final HashMap viewCache = new HashMap<>();
	public boolean skipViewCache;
	public boolean enabledFlag = true;

	public ViewHelperHolder(View v) {
		super(v);
	}

	public void onRecycle() {}

	public Context getContext() {
		return itemView.getContext();
	}

	public String getString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * Id 0 always returns null and is not cached. With skipViewCache set, every call searches the
	 * tree again. This is needed when child views are replaced after the first lookup.
	 */
	public View findView(int id) {
		if(id==0)
			return null;
		if(skipViewCache) {
			return itemView.findViewById(id);
		}
		if(viewCache.containsKey(id)) {
			return (View) viewCache.get(id);
		}
		View view = itemView.findViewById(id);
		viewCache.put(id, view);
		return view;
	}

	/** findView typed to the view the caller expects. */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		return (T) findView(id);
	}

	//========================================= ACTIONS ON VIEWS =========================================

	public void clickAt(int resId) {
		click(findView(resId));
	}

	public void click(View v) {
		if(v!=null)
			v.performClick();
	}

	public String getText(View v) {
		if(v instanceof TextView) {
			CharSequence seq = ((TextView) v).getText();
			if(seq!=null)
				return seq.toString();
		}
		// Returns an empty string, never null, for a null view, a view that is not a TextView, or
		// null text.
		return "";
	}

	public String getTextAt(int resId) {
		return getText(findView(resId));
	}

	public void setVisible(View v, boolean visible) {
		ViewUtils.setVisible(v, visible);
	}

	public void setVisibleAt(int resId, boolean visible) {
		setVisible(findView(resId), visible);
	}

	public void setVisibleDelayed(final View v, final boolean visible, long delay) {
		if(v!=null) {
			if(delay>0L) {
				v.postDelayed(() -> ViewUtils.setVisible(v, visible), delay);
				return;
			}
			ViewUtils.setVisible(v, visible);
		}
	}

	public void setVisibleDelayedAt(int resId, boolean visible, long delay) {
		setVisibleDelayed(findView(resId), visible, delay);
	}

	public static boolean isShown(final View v) {
		return ViewUtils.isVisible(v);
	}

	public boolean isShownAt(int resId) {
		return isShown(findView(resId));
	}

	public void setViewVisibilityAt(int resId, int visibility) {
		View v = findView(resId);
		if (v != null && isValidVisibility(visibility)) v.setVisibility(visibility);
	}

	public boolean isValidVisibility(int visibility) {
		return visibility==View.VISIBLE || visibility==View.INVISIBLE || visibility==View.GONE;
	}

	public void setLayoutSizeAt(int resId, int width, int height, boolean relative) {
		ViewUtils.setLayoutSize(findView(resId),width, height, relative);
	}

	public void setViewStateAt(int resId, int viewState) {
		View v = findView(resId);
		if (v != null && isValidVisibility(viewState)) v.setVisibility(viewState);
	}

	public void setHeightAt(int resId, int height) {
		ViewUtils.setHeight(findView(resId), height, false);
	}

	public void setHeightAt(int resId, int height, boolean runLayout) {
		ViewUtils.setHeight(findView(resId), height, runLayout);
	}

	public void setWidthAt(int resId, int width, boolean runLayout) {
		ViewUtils.setWidth(findView(resId), width, runLayout);
	}

	public void setClickListener(View v, View.OnClickListener l) {
		if(v!=null)
			v.setOnClickListener(l);
	}

	public void setClickListenerAt(int resId, View.OnClickListener l) {
		setClickListener(findView(resId), l);
	}

	public void setClickListenerForIds(View.OnClickListener listener, int... view_ids) {
		if(view_ids==null)
			return;
		try {
			for(int vid: view_ids) {
				View v = findView(vid);
				if(v!=null)
					v.setOnClickListener(listener);
			}
		} catch(Exception e) {}
	}

	public void setTouchListener(View v, View.OnTouchListener l) {
		if(v!=null)
			v.setOnTouchListener(l);
	}

	public void setTouchListenerAt(int resId, View.OnTouchListener l) {
		setTouchListener(findView(resId), l);
	}

	public void setPadding(View v, int l, int t, int r, int b) {
		if(v!=null) {
			v.setPadding(l, t, r, b);
		}
	}

	public void setPaddingAt(int resId, int l, int t, int r, int b) {
		setPadding(findView(resId), l, t, r, b);
	}

	public void setBackgroundDrawable(View v, Drawable d) {
		if(v!=null) {
			try {
				v.setBackground(d);
			} catch(Exception e) {}
		}
	}

	public void setBackgroundDrawableAt(int resId, Drawable d) {
		setBackgroundDrawable(findView(resId), d);
	}

	public static void setBackgroundColor(View v, int c) {
		if(v!=null) {
			try {
				v.setBackgroundColor(c);
			} catch(Exception e) {}
		}
	}

	public void setBackgroundColorAt(int resId, int c) {
		setBackgroundColor(findView(resId), c);
	}

	public static void setBackgroundResource(View v, int resId) {
		// Resource id 0 is ignored, so the current background is kept rather than cleared.
		if(v!=null && resId!=0) {
			try {
				v.setBackgroundResource(resId);
			} catch(Exception e) {}
		}
	}

	public void setBackgroundResourceAt(int resId, int id) {
		setBackgroundResource(findView(resId), id);
	}

	public void setTextColor(TextView v, int color) {
		if(v!=null) {
			v.setTextColor(color);
		}
	}

	public void setTextColorAt(int resId, int color) {
		// The cast throws ClassCastException if the id points to a view that is not a TextView. A
		// missing view gives null and is ignored.
		setTextColor((TextView) findView(resId), color);
	}

	public void setTextColorState(TextView v, ColorStateList color) {
		if(v!=null) {
			v.setTextColor(color);
		}
	}

	public void setTextColorStateAt(int resId, ColorStateList color) {
		View v = findView(resId);
		if(v instanceof TextView) {
			setTextColorState((TextView) v, color);
		}
	}

	public void setImageDrawable(ImageView v, Drawable d) {
		if(v!=null) {
			v.setImageDrawable(d);
		}
	}

	public void setImageDrawableAt(int resId, Drawable d) {
		View v = findView(resId);
		if(v instanceof ImageView) {
			setImageDrawable((ImageView) v, d);
		}
	}

	public void setImageBitmap(ImageView v, Bitmap d) {
		if(v!=null) {
			v.setImageBitmap(d);
		}
	}

	public void setImageBitmapAt(int resId, Bitmap d) {
		View v = findView(resId);
		if(v instanceof ImageView) {
			setImageBitmap((ImageView) v, d);
		}
	}

	public void setImageResource(ImageView v, int resId) {
		if(v!=null) {
			// Id 0 clears the image instead of being passed to setImageResource.
			if(resId==0)
				v.setImageDrawable(null);
			else
				v.setImageResource(resId);
		}
	}

	public void setImageResourceAt(int resId, int id) {
		View v = findView(resId);
		if(v instanceof ImageView) {
			setImageResource((ImageView) v, id);
		}
	}

	public void setImageAlpha(View v, int a) {
		if(v instanceof ImageView) {
			((ImageView) v).setImageAlpha(a);
		}
	}

	public void setImageAlphaAt(int resId, int c) {
		setImageAlpha(findView(resId), c);
	}

	public void setImageTint(ImageView v, ColorStateList s) {
		if(v!=null) {
			v.setImageTintList(s);
		}
	}

	public void setImageTintColor(ImageView v, int c) {
		setImageTint(v, ColorStateList.valueOf(c));
	}

	public void setImageTintAt(int resId, ColorStateList s) {
		View v =  findView(resId);
		if(v instanceof ImageView) {
			setImageTint((ImageView) v, s);
		}
	}

	public void setImageTintColorAt(int resId, int c) {
		View v =  findView(resId);
		if(v instanceof ImageView) {
			setImageTintColor((ImageView) v, c);
		}
	}

	public void setTag(View v, Object data) {
		if(v!=null) {
			v.setTag(data);
		}
	}

	public void setTagAt(int resId, Object data) {
		setTag(findView(resId), data);
	}

	public void setEnabled(View v, boolean enabled) {
		if(v!=null)
			v.setEnabled(enabled);
	}

	public void setEnabledAt(int resId, boolean enabled) {
		setEnabled(findView(resId), enabled);
	}

	public void setAlpha(View v, float a) {
		if(v!=null)
			v.setAlpha(a);
	}

	public void setAlphaAt(int resId, float a) {
		setAlpha(findView(resId), a);
	}

	public void setScaleX(View v, float s) {
		if(v!=null)
			v.setScaleX(s);
	}

	public void setScaleXAt(int resId, float s) {
		setScaleX(findView(resId), s);
	}

	public void setScaleY(View v, float s) {
		if(v!=null)
			v.setScaleY(s);
	}

	public void setScaleYAt(int resId, float s) {
		setScaleY(findView(resId), s);
	}

	public void setRotation(View v, float s) {
		if(v!=null)
			v.setRotation(s);
	}

	public void setRotationAt(int resId, float s) {
		setRotation(findView(resId), s);
	}

	public void setMaxLines(TextView tv, int n) {
		if(tv!=null)
			tv.setMaxLines(n);
	}

	public void setTextViewMaxLinesAt(int resId, int n) {
		View v = findView(resId);
		if(v instanceof TextView) {
			setMaxLines((TextView) v,n);
		}
	}

	public void addChild(View c, View v) {
		if(c instanceof ViewGroup) {
			((ViewGroup) c).addView(v);
		}
	}

	public void addChildAt(int resId, View v) {
		addChild(findView(resId), v);
	}

	public void removeAllViews(View v) {
		if(v instanceof ViewGroup) {
			((ViewGroup) v).removeAllViews();
		}
	}

	public void removeAllViewsAt(int resId) {
		removeAllViews(findView(resId));
	}

	public void postDelayed(View v, Runnable r, long delays) {
		if(v!=null)
			v.postDelayed(r, delays);
	}

	public void postDelayedAt(int resId, Runnable r, long delays) {
		postDelayed(findView(resId), r, delays);
	}

	public void post(View v, Runnable r) {
		if(v!=null)
			v.post(r);
	}

	public void postAt(int resId, Runnable r) {
		post(findView(resId), r);
	}

	public static void onSizeKnown(View v, SizeCallback scb) {
		waitForSize(v, false, scb);
	}

	public void onSizeKnownAt(int resId, SizeCallback scb) {
		View v = findView(resId);
		if(v!=null)
			onSizeKnown(v, scb);
	}

	/**
	 * Calls back right away only when both sides are non-zero and forLayout is false. Otherwise it
	 * waits for a global layout in which either side is positive, then removes the listener so the
	 * callback runs once.
	 */
	public static void waitForSize(View v, boolean forLayout, SizeCallback scb) {
		if(v!=null) {
			int w = v.getWidth();
			int h = v.getHeight();
			if(w==0 || h==0 || forLayout) {
				v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(v.getWidth()>0 || v.getHeight()>0) {
							v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							if(scb!=null) {
								scb.onSize(v.getWidth(), v.getHeight());
							}
						}
					}
				});
			} else {
				if(scb!=null) {
					scb.onSize(w,h);
				}
			}
		}
	}

	public void requestFocus(View v) {
		if(v!=null) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
	}

	public void requestFocusAt(int resId) {
		requestFocus(findView(resId));
	}

	public void clearFocus(View v) {
		if(v!=null) {
			v.clearFocus();
		}
	}

	public void clearFocusAt(int resId) {
		clearFocus(findView(resId));
	}

	public boolean isFocused(View v) {
		return v!=null && v.isFocused();
	}

	public boolean isFocusedAt(int resId) {
		return isFocused(findView(resId));
	}

	public void setSelected(View v, boolean selected) {
		if(v!=null) {
			v.setSelected(selected);
		}
	}

	public void setSelectedAt(int resId, boolean selected) {
		setSelected(findView(resId), selected);
	}

	public void setFocusable(View v, boolean focusable) {
		ViewUtils.setVisible(v, focusable);
	}

	public void setFocusableAt(int resId, boolean focusable) {
		setFocusable(findView(resId), focusable);
	}

	//========================================= PAINT FLAGS =========================================

	public void setPaintFlag(TextView tv, int paintFlag, boolean set) {
		if(tv!=null) {
			// Sets or clears only the given bits. For example, flags 0b0101 with paintFlag 0b0100
			// become 0b0001 when cleared and stay 0b0101 when set.
			tv.setPaintFlags(set ? (paintFlag | tv.getPaintFlags()) : (~paintFlag & tv.getPaintFlags()));
		}
	}

	public void setPaintFlagAt(int resId, int paintFlag, boolean set) {
		setPaintFlag((TextView) findView(resId), paintFlag, set);
	}

	public void addPaintFlag(TextView tv, int flag) {
		if(tv!=null) {
			tv.setPaintFlags(flag | tv.getPaintFlags());
		}
	}

	public void addPaintFlagAt(int resId, int flag) {
		addPaintFlag((TextView) findView(resId), flag);
	}

	public void removePaintFlag(TextView tv, int flag) {
		if(tv!=null) {
			tv.setPaintFlags(~flag & tv.getPaintFlags());
		}
	}

	public void removePaintFlagAt(int resId, int flag) {
		removePaintFlag((TextView) findView(resId), flag);
	}

	//========================================= TEXTVIEW =========================================

	public void setTextResOrGone(TextView tv, int resId, CharSequence text) {
		// Empty text with no resource clears the view and sets it to GONE. Anything shown makes it
		// VISIBLE.
		text(tv).setTextRes(resId).setText(text).setEmptyVisibility(View.GONE).apply();
	}

	public void setTextResOrGoneAt(int resId, int stringRes, CharSequence text) {
		setTextResOrGone((TextView) findView(resId), stringRes, text);
	}

	public void setTextOrGone(TextView tv, CharSequence text) {
		setTextResOrGone(tv, 0, text);
	}

	public void setTextOrGoneAt(int resId, CharSequence text) {
		setTextResOrGoneAt(resId, 0, text);
	}

	public void setTextResAt(int resId, int stringRes) {
		setTextResOrGoneAt(resId, stringRes, null);
	}

	public void setTextResKeepVisibleAt(int resId, int stringRes) {
		setTextKeepVisibleAt(resId, stringRes, null);
	}

	public void setTextKeepVisibleAt(int resId, int stringRes, CharSequence text) {
		setTextKeepVisible((TextView) findView(resId), stringRes, text);
	}

	//Keep visibility of given input text view
	public void setTextKeepVisible(TextView tv, int stringRes, CharSequence text) {
		text(tv).setTextRes(stringRes).setText(text).setEmptyVisibility(View.VISIBLE).apply();
	}

	public void setTextKeepVisibleAt(int resId, CharSequence text) {
		setTextKeepVisibleAt(resId, 0, text);
	}

	public void setTextResLeaveVisibilityAt(int resId, int stringRes) {
		setTextLeaveVisibilityAt(resId, stringRes, null);
	}

	public void setTextLeaveVisibilityAt(int resId, int stringRes, CharSequence text) {
		setTextLeaveVisibility((TextView) findView(resId), stringRes, text);
	}

	//Leave the visibility setting of given input text view
	public void setTextLeaveVisibility(TextView tv, int stringRes, CharSequence text) {
		// -1 is not a valid visibility, so applyText never changes the view's visibility here.
		text(tv).setTextRes(stringRes).setText(text).setEmptyVisibility(-1).apply();
	}

	public void setTextLeaveVisibilityAt(int resId, CharSequence text) {
		setTextLeaveVisibilityAt(resId, 0, text);
	}

	public void setTextSizeWithUnit(View v, int complexUnit, float size) {
		if(v instanceof TextView) {
			((TextView) v).setTextSize(complexUnit, size);
		}
	}

	public void setTextSizeAt(int resId, int complexUnit, float size) {
		setTextSizeWithUnit(findView(resId), complexUnit, size);
	}

	public void setTextSizeSp(View v, float sizeSp) {
		setTextSizeWithUnit(v, TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public void setTextSizeSpAt(int resId, float sizeSp) {
		setTextSizeSp(findView(resId), sizeSp);
	}

	public Editable getEditable(View v) {
		if(v instanceof TextView) {
			return ((TextView) v).getEditableText();
		}
		return null;
	}

	public Editable getEditableAt(int resId) {
		return getEditable(findView(resId));
	}

	public void moveCursorToEndAt(int idEditText) {
		EditText et = (EditText) findView(idEditText);
		if(et!=null) {
			CharSequence text = et.getText();
			// Empty text is skipped, so the selection is left as it is. The cast throws if the id
			// is not an EditText.
			if(text!=null && text.length()>0) {
				setCursorPosition(et, text.length());
			}
		}
	}

	public void setCursorPosition(EditText et, int position) {
		if(et!=null) {
			et.setSelection(position);
		}
	}

	//========================================= SELECTION and HINT =========================================

	public void setCheckedChangeListenerAt(int resId, OnCheckedChangeListener l) {
		View v = findView(resId);
		if(v instanceof CompoundButton) {
			((CompoundButton) v).setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(l!=null) {
					l.onCheckedChanged(buttonView, isChecked);
				}
			});
		} else if(v instanceof ItemCheckable) {
			((ItemCheckable) v).setOnCheckedChangeListener(l);
		}
	}

	public void setOnCheckedChangeListenerAt(int resId, CompoundButton.OnCheckedChangeListener l) {
		View v = findView(resId);
		if(v instanceof CompoundButton) {
			((CompoundButton) v).setOnCheckedChangeListener(l);
		}
	}

	public void setChecked(View v, boolean checked) {
		if(v instanceof CompoundButton) {
			((CompoundButton) v).setChecked(checked);
		} else if(v instanceof Checkable) {
			((Checkable) v).setChecked(checked);
		}
	}

	public void setCheckedAt(int resId, boolean checked) {
		setChecked(findView(resId), checked);
	}

	/**
	 * Only a CompoundButton can report checked. Other Checkable views always read as false here.
	 */
	public boolean isCheckedAt(int resId) {
		View v = findView(resId);
		return v instanceof CompoundButton && ((CompoundButton) v).isChecked();
	}

	public void setHint(View v, int hintId, CharSequence hint) {
		if(v instanceof TextView) {
			// A non-zero resource wins over the text. Empty or null text clears the hint.
			if(hintId!=0) {
				((TextView)v).setHint(hintId);
			} else {
				if(!StringUtils.isEmpty(hint)) {
					((TextView)v).setHint(hint);
				} else {
					((TextView)v).setHint(null);
				}

			}
		}
	}

	public void setHintResAt(int resId, int hintId) {
		setHintRes(findView(resId), hintId);
	}

	public void setHintAt(int resId, CharSequence hint) {
		setHint(findView(resId), 0, hint);
	}

	public void setHintAt(int resId, int hintId, CharSequence hint) {
		setHint(findView(resId), hintId, hint);
	}

	public void setHintRes(View v, int hintId) {
		setHint(v, hintId, null);
	}

	//========================================= TEXT BINDING =========================================

	public TextBinder text(TextView view) {
		return new TextBinder(this, view);
	}

	/**
	 * The source set earlier takes priority and the later one is only a fallback. After
	 * setTextRes(r).setText(t), r is shown if non-zero, otherwise t. After
	 * setText(t).setTextRes(r), t is shown if non-empty, otherwise r. With neither, the text is
	 * cleared.
	 */
	public void applyText(TextBinder binder) {
		if(binder.view==null)
			return;
		//Input to set text either by resource or by real string
		if(binder.isText) {
			if(binder.textRes!=0) {
				binder.view.setText(binder.textRes);
				if(isValidVisibility(binder.emptyVisibility)) {
					binder.view.setVisibility(View.VISIBLE);
				}
			} else {
				if(!StringUtils.isEmpty(binder.text)) {
					binder.view.setText(binder.text);
					if(isValidVisibility(binder.emptyVisibility)) {
						binder.view.setVisibility(View.VISIBLE);
					}
				} else {
					binder.view.setText(null);
					if(isValidVisibility(binder.emptyVisibility)) {
						binder.view.setVisibility(binder.emptyVisibility);
					}
				}
			}
		} else {
			if(!StringUtils.isEmpty(binder.text)) {
				binder.view.setText(binder.text);
				if(isValidVisibility(binder.emptyVisibility)) {
					binder.view.setVisibility(View.VISIBLE);
				}
			} else {
				if(binder.textRes!=0) {
					binder.view.setText(binder.textRes);
					if(isValidVisibility(binder.emptyVisibility)) {
						binder.view.setVisibility(View.VISIBLE);
					}
				} else {
					binder.view.setText(null);
					if(isValidVisibility(binder.emptyVisibility)) {
						binder.view.setVisibility(binder.emptyVisibility);
					}
				}
			}
		}
	}

	public void setProgressAt(int resId, int progress) {
		setProgress(findView(resId), progress);
	}

	public void setProgress(View v, int progress) {
		if(v instanceof ProgressBar) {
			((ProgressBar) v).setProgress(progress);
		}
	}

	//========================================= BY VIEW ID =========================================
	// Short forms taking a view id, for the dialog and list callbacks; a missing id does nothing.

	public void setText(int resId, CharSequence text) {
		View v = findView(resId);
		if(v instanceof TextView) {
			((TextView) v).setText(text);
		}
	}

	public void setTextRes(int resId, int stringRes) {
		setText(resId, stringRes==0 ? null : getContext().getText(stringRes));
	}

	public String getText(int resId) {
		return getTextAt(resId);
	}

	public void setVisible(int resId, boolean visible) {
		setVisibleAt(resId, visible);
	}

	public void setVisibleOrGone(int resId, boolean visible) {
		setVisibleAt(resId, visible);
	}

	public void setVisibleOrInvisible(int resId, boolean visible) {
		setViewVisibilityAt(resId, visible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isVisible(int resId) {
		return isShownAt(resId);
	}

	public void setTextColor(int resId, int color) {
		setTextColorAt(resId, color);
	}

	public void setImageTint(int resId, int color) {
		setImageTintColorAt(resId, color);
	}

	public void setImageTintColor(int resId, int color) {
		setImageTintColorAt(resId, color);
	}

	public void setBackground(int resId, Drawable d) {
		setBackgroundDrawableAt(resId, d);
	}

	public void setBackgroundDrawable(int resId, Drawable d) {
		setBackgroundDrawableAt(resId, d);
	}

	public void setBackgroundResource(int resId, int drawableRes) {
		setBackgroundResourceAt(resId, drawableRes);
	}

	public void setOnClickListener(int resId, View.OnClickListener l) {
		setClickListenerAt(resId, l);
	}

	public void setClickListener(int resId, View.OnClickListener l) {
		setClickListenerAt(resId, l);
	}

	public void setClickListeners(View.OnClickListener listener, int... ids) {
		setClickListenerForIds(listener, ids);
	}

	public void setOnClickListeners(View.OnClickListener listener, int... ids) {
		setClickListenerForIds(listener, ids);
	}

	public void setChecked(int resId, boolean checked) {
		setCheckedAt(resId, checked);
	}

	public boolean isChecked(int resId) {
		return isCheckedAt(resId);
	}

	public void setOnCheckedChangeListener(int resId, CompoundButton.OnCheckedChangeListener l) {
		setOnCheckedChangeListenerAt(resId, l);
	}

	/** Shows the error message in the text view of the id. */
	public void showError(int resId, int stringRes) {
		setTextResKeepVisibleAt(resId, stringRes);
	}

	public interface SizeCallback {
		void onSize(int width, int height);
	}

}
