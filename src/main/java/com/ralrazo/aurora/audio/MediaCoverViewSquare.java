package com.ralrazo.aurora.audio;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Cover view whose height always follows its width.
 */
public class MediaCoverViewSquare extends MediaCoverView {
    public MediaCoverViewSquare(Context context) {
        super(context);
    }

    public MediaCoverViewSquare(Context context, AttributeSet attri) {
        super(context, attri);
    }

    public MediaCoverViewSquare(Context context, AttributeSet attri, int defStyle) {
        super(context, attri, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the view square, and the incoming height spec is
        // ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
