package com.ralrazo.aurora.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.libbase.ui.view.RoundImageView;

import intent.DensityUtils;

/**
 * Rounded image that overlays a centered play icon when it shows a video.
 */
public class MediaCoverView extends RoundImageView {

    public Drawable playIcon;

    public int iconSize;

    public boolean isVideo;

    public MediaCoverView(Context context) {
        super(context);
        init(context);
    }

    public MediaCoverView(Context context, AttributeSet attri) {
        super(context, attri);
        init(context);
    }

    public MediaCoverView(Context context, AttributeSet attri, int defStyle) {
        super(context, attri, defStyle);
        init(context);
    }

    private void init(Context context) {
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_video_play_detail);
        iconSize = DensityUtils.dp2px(28);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isVideo) {
            if (playIcon != null) {
                canvas.save();
                // The icon is centred on the view, shifted by the left and top padding. For
                // example, width 200, iconSize 84 and padding 0 give left 58 and right 142.
                int left = (int) (getPaddingLeft() + getWidth() / 2.0f - iconSize / 2.0f);
                int top = (int) (getPaddingTop() + getHeight() / 2.0f - iconSize / 2.0f);
                int right = (int) (getPaddingLeft() + getWidth() / 2.0f + iconSize / 2.0f);
                int bottom = (int) (getPaddingTop() + getHeight() / 2.0f + iconSize / 2.0f);
                playIcon.setBounds(left, top, right, bottom);
                playIcon.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Redraws only when the flag actually changes. postInvalidate lets callers use this from any
     * thread.
     */
    public void setIsVideo(boolean video) {
        if (isVideo != video) {
            isVideo = video;
            postInvalidate();
        }
    }
}
