package com.ralrazo.aurora.editor.span;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;

/**
 * Draws text at a fixed size and, if given, a fixed colour.
 */
public class TextSizeSpan extends ScaleXSpan {
	private final float mTextSize;

	private Integer mTextColor;

	public TextSizeSpan(float sp) {
		super(sp);

		mTextSize = sp;
		mTextColor = null;
	}

	public TextSizeSpan(float sp, Integer textColor) {
		super(sp);

		mTextSize = sp;
		mTextColor = textColor;
	}

	@Override
	public void updateDrawState(final TextPaint tp) {
		// The same size is set for drawing and for measuring, so layout width matches the drawn
		// text.
		tp.setTextSize(mTextSize);

		// A null colour keeps the paint's current colour.
		if (mTextColor != null)
			tp.setColor(mTextColor);
	}

	@Override
	public void updateMeasureState(final TextPaint tp) {
		tp.setTextSize(mTextSize);

		if (mTextColor != null)
			tp.setColor(mTextColor);
	}

	/**
	 * IMPLEMENTATION OF android.os.Parcelable
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the size goes into the parcel; the colour is not written.
		dest.writeFloat(mTextSize);
	}

}
