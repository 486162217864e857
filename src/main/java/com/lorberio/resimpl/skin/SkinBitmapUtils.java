package com.lorberio.resimpl.skin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralrazo.aurora.manager.ImageLoader;
import com.ralrazo.aurora.utils.BitmapUtils;

import intent.DensityUtils;

import java.util.Arrays;

/**
 * Builds skin bitmaps, and caches every valid result in ImageLoader under the given url.
 */
public abstract class SkinBitmapUtils {

    /**
     * Expands radii to the eight x/y values Path.addRoundRect takes. One value fills all corners.
     * Four give one per corner, used for both x and y: {4,8,0,0} becomes {4,4,8,8,0,0,0,0}. Null
     * or any other length yields all zeros, which means square corners.
     */
    public static float[] expandCornerRadii(float[] radii) {
        float[] expanded = new float[8];
        if (radii != null) {
            if (radii.length == 1) {
                Arrays.fill(expanded, radii[0]);
            } else if (radii.length == 4) {
                for (int i = 0; i < radii.length; i++) {
                    expanded[i * 2] = radii[i];
                    expanded[i * 2 + 1] = radii[i];
                }
            } else if (radii.length == 8) {
                System.arraycopy(radii, 0, expanded, 0, radii.length);
            }
        }
        return expanded;
    }

    public static Bitmap createColorRoundedBitmap(String url, int colorInt, SkinImageParams skinImageParams) {
        int strokeColor = skinImageParams.getStrokeColor();
        int strokeWidth = skinImageParams.getStrokeWidth();
        // The stroke colour and stroke width serve as the requested width and height; zero or
        // negative means no bitmap.
        if (strokeColor <= 0 || strokeWidth <= 0) {
            return null;
        }
        int[] fittedSize = fitSizeToScreen(strokeColor, strokeWidth);
        int newWidth = fittedSize[0];
        int newHeight = fittedSize[1];
        float[] cornerRadii = skinImageParams.getCornerRadii();
        float[] expandedRadii = expandCornerRadii(cornerRadii);
        Bitmap createdBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        RectF rectF = new RectF(0.0f, 0.0f, newWidth, newHeight);
        Canvas canvas = new Canvas(createdBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Without radii, the whole bitmap is flooded with the colour.
        if (cornerRadii != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(colorInt);
            Path path = new Path();
            int saveCount = canvas.saveLayer(rectF, null);
            path.addRoundRect(rectF, expandedRadii, Path.Direction.CW);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(saveCount);
        } else {
            canvas.drawColor(colorInt);
        }
        // The validity check comes before caching so an invalid bitmap is never cached.
        if (!BitmapUtils.isBitmapValid(createdBitmap)) {
            return null;
        }
        ImageLoader.getInstance().cacheBitmap(url, createdBitmap);
        return createdBitmap;
    }

    public static Bitmap createRoundedBitmap(String url, Bitmap bitmapProcess, SkinImageParams skinImageParams) {
        Bitmap resultBmp;
        int shape = skinImageParams.getShape();
        int strokeColor = skinImageParams.getStrokeColor();
        int strokeWidth = skinImageParams.getStrokeWidth();
        // Without a size, the source is returned as is and cached only if valid.
        if (strokeColor <= 0 || strokeWidth <= 0) {
            if (!BitmapUtils.isBitmapValid(bitmapProcess)) {
                return bitmapProcess;
            }
            ImageLoader.getInstance().cacheBitmap(url, bitmapProcess);
            return bitmapProcess;
        }
        int[] fittedSize = fitSizeToScreen(strokeColor, strokeWidth);
        int newWidth = fittedSize[0];
        int newHeight = fittedSize[1];
        float[] cornerRadii = skinImageParams.getCornerRadii();
        float[] expandedRadii = expandCornerRadii(cornerRadii);
        Rect srcRect = new Rect(0, 0, bitmapProcess.getWidth(), bitmapProcess.getHeight());
        float finalWidth = newWidth;
        float finalHeight = newHeight;
        RectF rectF = new RectF(0.0f, 0.0f, finalWidth, finalHeight);
        // shape -1: keep the source size
        if (shape == -1) {
            // Shape -1 with no radii returns the source untouched, at its own size.
            if (cornerRadii == null && BitmapUtils.isBitmapValid(bitmapProcess)) {
                ImageLoader.getInstance().cacheBitmap(url, bitmapProcess);
                return bitmapProcess;
            }
            // A source wider than the fitted width is scaled down with its aspect kept: fitted
            // width 1000 and source 2000x500 give 1000x250. Narrower sources keep their size, and
            // height is not capped.
            if (srcRect.width() > finalWidth) {
                rectF = new RectF(0.0f, 0.0f, finalWidth, (float) (srcRect.height() * newWidth) / srcRect.width());
            } else {
                rectF = new RectF(srcRect);
            }
            resultBmp = Bitmap.createBitmap((int) rectF.width(),
                    (int) rectF.height(), Bitmap.Config.ARGB_8888);
        } else {
            resultBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // shape 2: center crop, shape 1: aligned to the bottom, otherwise stretched
        if (cornerRadii != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Path path = new Path();
            path.addRoundRect(rectF, expandedRadii, Path.Direction.CW);
            // The path is drawn into a layer first; SRC_IN then keeps bitmap pixels only inside
            // it, which cuts the rounded corners.
            int saveCount = canvas.saveLayer(rectF, null);
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (shape == 2) {
                drawBitmapCenterCrop(canvas, bitmapProcess, rectF, paint);
            } else if (shape == 1) {
                drawBitmapBottomAligned(canvas, bitmapProcess, rectF, paint);
            } else {
                canvas.drawBitmap(bitmapProcess, srcRect, rectF, paint);
            }
            canvas.restoreToCount(saveCount);
        } else {
            if (shape == 2) {
                drawBitmapCenterCrop(canvas, bitmapProcess, rectF, null);
            } else if (shape == 1) {
                drawBitmapBottomAligned(canvas, bitmapProcess, rectF, null);
            } else {
                canvas.drawBitmap(bitmapProcess, srcRect, rectF, null);
            }
        }
        if (!BitmapUtils.isBitmapValid(resultBmp)) {
            return null;
        }
        ImageLoader.getInstance().cacheBitmap(url, resultBmp);
        // The source is recycled only when a new bitmap was made and the params are enabled.
        // createRoundedDrawableBitmap disables them so a drawable's bitmap is not recycled under
        // it.
        if (bitmapProcess != resultBmp && skinImageParams.isEnabled()) {
            BitmapUtils.recycleBitmap(bitmapProcess);
        }
        return resultBmp;
    }

    public static Bitmap createRoundedDrawableBitmap(String url, Drawable drawable, SkinImageParams skinImageParams) {
        return createRoundedDrawableBitmap(url, drawable, skinImageParams, true);
    }

    public static Bitmap createRoundedDrawableBitmap(
            String url, Drawable rawDrawable, SkinImageParams skinImageParams,
            boolean canParamDisabled
    ) {
        int strokeColor = skinImageParams.getStrokeColor();
        int strokeWidth = skinImageParams.getStrokeWidth();
        if (strokeColor <= 0 || strokeWidth <= 0) {
            return null;
        }
        // A valid BitmapDrawable bitmap is routed through createRoundedBitmap. Note that
        // setEnabled(false) changes the caller's params object.
        if (canParamDisabled && rawDrawable instanceof BitmapDrawable) {
            Bitmap drawableBitmap = ((BitmapDrawable) rawDrawable).getBitmap();
            if (BitmapUtils.isBitmapValid(drawableBitmap)) {
                skinImageParams.setEnabled(false);
                return createRoundedBitmap(url, drawableBitmap, skinImageParams);
            }
        }
        int[] fittedSize = fitSizeToScreen(strokeColor, strokeWidth);
        int newWidth = fittedSize[0];
        int newHeight = fittedSize[1];
        int shape = skinImageParams.getShape();
        float[] cornerRadii = skinImageParams.getCornerRadii();
        float[] expandedRadii = expandCornerRadii(cornerRadii);
        // shape -1: keep the drawable's own size
        if (shape == -1) {
            if (rawDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) rawDrawable).getBitmap();
                if (bitmap != null) {
                    newWidth = bitmap.getWidth();
                    newHeight = bitmap.getHeight();
                }
            } else {
                int intrinsicWidth = rawDrawable.getIntrinsicWidth();
                int intrinsicHeight = rawDrawable.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    newWidth = intrinsicWidth;
                    newHeight = intrinsicHeight;
                }
            }
        }
        Bitmap resultBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, newWidth, newHeight);
        RectF rectF = new RectF(rect);
        Canvas canvas = new Canvas(resultBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        rawDrawable.setBounds(rect);
        if (cornerRadii != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Opaque black (0xFF000000); only its alpha matters. DST_IN keeps the drawn drawable
            // only inside the rounded path.
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            int saveCount = canvas.saveLayer(rectF, null);
            rawDrawable.draw(canvas);
            Path path = new Path();
            path.addRoundRect(rectF, expandedRadii, Path.Direction.CW);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(saveCount);
        } else {
            rawDrawable.draw(canvas);
        }
        if (!BitmapUtils.isBitmapValid(resultBmp)) {
            return null;
        }
        ImageLoader.getInstance().cacheBitmap(url, resultBmp);
        return resultBmp;
    }

    public static void drawBitmapBottomAligned(Canvas canvas, Bitmap bitmap, RectF rectF, Paint paint) {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return;
        }
        float width = rectF.width();
        float height = rectF.height();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // The bitmap is scaled to fill the width, so taller images lose their top. Example: a
        // 100x100 rect and a 50x80 bitmap give scale 2, a 100x160 draw, and a 60px upward shift.
        float scale = width / bitmapWidth;
        matrix.setScale(scale, scale);
        matrix.postTranslate(0.0f, height - (bitmapHeight * scale));
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public static void drawBitmapCenterCrop(Canvas canvas, Bitmap bitmap, RectF rectF, Paint paint) {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return;
        }
        float width = rectF.width();
        float height = rectF.height();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // The larger scale covers both sides, and the overflow is split evenly. Example: a 100x100
        // rect and a 200x100 bitmap give scale 1 with an x offset of -50.
        float scale = Math.max(width / bitmapWidth, height / bitmapHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - (bitmapWidth * scale)) / 2.0f, (height - (bitmapHeight * scale)) / 2.0f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Caps the size to the screen, at most 1440x1920, less 32dp, keeping the aspect ratio; width
     * is fitted first, then height. Example: a max width of 1000 turns 2000x1000 into 1000x500.
     * Integer division truncates.
     */
    public static int[] fitSizeToScreen(int width, int height) {
        int maxWidth = Math.min(DensityUtils.getScreenWidth(), 1440) - DensityUtils.dpToPx(32);
        int maxHeight = Math.min(DensityUtils.getScreenHeight(), 1920) - DensityUtils.dpToPx(32);
        if (width > maxWidth) {
            height = (height * maxWidth) / width;
            width = maxWidth;
        }
        if (height > maxHeight) {
            width = (width * maxHeight) / height;
            height = maxHeight;
        }
        return new int[]{width, height};
    }
}
