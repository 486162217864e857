package com.ralrazo.aurora.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * StyleSpan fixed to Typeface.BOLD, so it needs no style argument.
 */
public class BoldSpan extends StyleSpan {
	public BoldSpan() {
		super(Typeface.BOLD);
	}
}
