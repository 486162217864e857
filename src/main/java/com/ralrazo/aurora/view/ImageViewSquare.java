package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import calendar.agenda.calendarplanner.agendaplanner.R;

import intent.DensityUtils;

/**
 * Image view measured as a square. For videos it draws a centred play icon over the image.
 */
public class ImageViewSquare extends CustomRoundAngleImageView {
    public boolean isVideo;
    public Drawable playIcon;
    public int videoPlayIconSize;

    public ImageViewSquare(Context context) {
        super(context);
        initPlayIcon(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayIcon(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayIcon(context);
    }

    private void initPlayIcon(Context context) {
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_video_play);
        videoPlayIconSize = DensityUtils.dpToPx(24);
        // Alpha 128 draws the icon at about half opacity.
        playIcon.setAlpha(128);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isVideo && playIcon != null) {
            canvas.save();

            // The icon is centred on the view and shifted by the left and top padding. Example:
            // width 100, no padding, size 24 gives l=38 and r=62.
            int l = (int) (getPaddingLeft() + getWidth() / 2.0f - videoPlayIconSize / 2.0f);
            int t = (int) (getPaddingTop() + getHeight() / 2.0f - videoPlayIconSize / 2.0f);
            int r = (int) (getPaddingLeft() + getWidth() / 2.0f + videoPlayIconSize / 2.0f);
            int b = (int) (getPaddingTop() + getHeight() / 2.0f + videoPlayIconSize / 2.0f);

            playIcon.setBounds(l, t, r, b);
            playIcon.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, so the height follows the width. If the parent
        // has an original size set, its aspect-ratio logic applies instead.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setIsVideo(boolean isVideo) {
        // The view is redrawn only when the flag actually changes.
        if (this.isVideo != isVideo) {
            this.isVideo = isVideo;
            postInvalidate();
        }
    }

    public void setVideoPlayIconSize(int videoPlayIconSize) {
        this.videoPlayIconSize = videoPlayIconSize;
        postInvalidate();
    }
}
