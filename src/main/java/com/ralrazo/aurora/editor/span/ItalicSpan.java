package com.ralrazo.aurora.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * StyleSpan fixed to Typeface.ITALIC, so it needs no style argument.
 */
public class ItalicSpan extends StyleSpan {

	public ItalicSpan() {
		super(Typeface.ITALIC);
	}
}
