package com.ralrazo.aurora.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.manager.ImageLoader;
import com.ralrazo.aurora.utils.BitmapUtils;

import intent.DensityUtils;

/**
 * Fills its height with copies of one tile bitmap, each scaled to the view width and stacked top
 * to bottom.
 */
public class ProChristmasBgTileView extends View {
    public Context context;
    public Bitmap bitmap;
    public final Matrix matrix = new Matrix();

    public ProChristmasBgTileView(Context context) {
        super(context);
        // The tile is loaded in this constructor and the attribute constructor. With the style
        // constructor bitmap stays null, and drawTiles returns before drawing.
        bitmap = ImageLoader.getInstance().loadResourceBitmap(context, R.drawable.pro_christmas_bg_tile, DensityUtils.dp(54));
    }

    public ProChristmasBgTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        bitmap = ImageLoader.getInstance().loadResourceBitmap(context, R.drawable.pro_christmas_bg_tile, DensityUtils.dp(54));
    }

    public ProChristmasBgTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void drawTiles(Canvas canvas) {
        if (!BitmapUtils.isBitmapValid(bitmap)) return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Scale the tile to the view width and repeat it vertically
        float scaleX = (float) width / bitmap.getWidth();
        // Tile step after scaling. Example: width 1080 and a 540x100 tile give scaleX 2.0 and h2
        // 200, so tiles start at y 0, 200, 400, and so on.
        int h2 = (int) (bitmap.getHeight() * scaleX);

        matrix.setScale(scaleX, scaleX);

        // Validity is checked again on every pass, so a bitmap recycled mid-draw ends the loop.
        for (float y = 0; y < height && BitmapUtils.isBitmapValid(bitmap); y += h2) {
            canvas.save();
            canvas.translate(0, y);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTiles(canvas);
    }
}
