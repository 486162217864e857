package com.ralrazo.aurora.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.ralrazo.aurora.firebase.DataReportUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BitmapUtils {
    /** shared canvas, access is synchronized on it **/
    public static final Canvas sharedCanvas = new Canvas();

    /**
     * 按目标宽高比居中裁剪后绘制到dst区域
     */
    public static void drawBitmapCenterCrop(int targetWidth, int targetHeight, Canvas canvas, Bitmap bitmap, Rect dst) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Ratios are computed in float, so a target of 16x9 gives 1.777..; an exact match draws
        // the whole bitmap unscaled in aspect.
        float targetRatio = (float) targetWidth / targetHeight;
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (Float.compare(targetRatio, bitmapRatio) == 0) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), dst, null);
            return;
        }
        // Target is wider than the bitmap, so full width is kept and height is cropped; e.g.
        // 1000x1000 into 2:1 keeps rows 250 to 750.
        if (targetRatio > bitmapRatio) {
            int cropHeight = (int) (width / targetRatio);
            canvas.drawBitmap(bitmap,
                    new Rect(0, (bitmap.getHeight() - cropHeight) / 2, bitmap.getWidth(), (bitmap.getHeight() - cropHeight) / 2 + cropHeight),
                    dst, null);
            return;
        }
        // Target is taller than the bitmap, so full height is kept and width is cropped around the
        // center.
        int cropWidth = (int) (height * targetRatio);
        canvas.drawBitmap(bitmap,
                new Rect((bitmap.getWidth() - cropWidth) / 2, 0, (bitmap.getWidth() - cropWidth) / 2 + cropWidth,
                bitmap.getHeight()), dst, null);
    }

    /**
     * Notice: be careful about out of memory
     * 获取View截图Bitmap
     */
    public static Bitmap getViewBitmap(View targetView){
        // A BitmapDrawable's own bitmap is returned as is, so the caller must not recycle it
        // without affecting the ImageView.
        if( targetView  instanceof ImageView ){
            //对于ImageView,优化使用
            final Drawable drawable = ((ImageView) targetView).getDrawable();
            if( drawable != null && drawable instanceof BitmapDrawable ){
                return ((BitmapDrawable)drawable).getBitmap();
            }
        }

        // Clearing focus before drawing keeps focus highlights out of the captured image.
        targetView.clearFocus();

        // One retry after a garbage collection; a null result means the view was not drawn and the
        // caller gets null.
        Bitmap bitmap = createBitmapWithRetry(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888,1);
        if( bitmap != null ) {
            // The canvas is static and shared, so binding, drawing and unbinding must happen under
            // one lock and the bitmap is detached before release.
            synchronized (sharedCanvas) {
                sharedCanvas.setBitmap(bitmap);
                targetView.draw(sharedCanvas);
                sharedCanvas.setBitmap(null);
            }
        }
        return bitmap;
    }

    /**
     * Recurses once per remaining retry, calling System.gc before each new attempt; returns null
     * when all attempts fail.
     */
    public static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config, int retry) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if( retry > 0 ){
                System.gc();
                return createBitmapWithRetry(width, height, config, retry - 1);
            }
            return null;
        }
    }


    public static Bitmap.CompressFormat getWebpCompressFormat(){
        // Lossless WebP needs API 30 (R); older versions fall back to the plain WEBP format.
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.R?Bitmap.CompressFormat.WEBP_LOSSLESS:Bitmap.CompressFormat.WEBP;
    }

    public static String getWebpMimeType(){
        return "image/webp";
    }


    public static boolean isBitmapValid(Bitmap bitmap){
        return bitmap != null && !bitmap.isRecycled();
    }
    /**
     * Exceptions from recycling are swallowed, so this can be called on any bitmap, including null
     * or already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap){
        try {
            if( bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }catch (Exception e){

        }
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths rotations that are not multiples of 90 degrees; the result may
        // have a larger size than the source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }


    /**
     * Returns null instead of throwing on any failure.
     */
    public static File saveBitmapWebpSafely(Bitmap bitmap, File dir, String name) {
        File imageFile = null;
        try {
            imageFile = BitmapUtils.saveBitmapWebp(bitmap,dir, name);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Returns null for a null or recycled bitmap and when compression fails; the partly written
     * file is then deleted.
     */
    public static File saveBitmapWebp(Bitmap bitmap, File dir, String name) throws IOException {
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream outputStream = null;
            try {
                if( !dir.exists() ){
                    dir.mkdirs();
                }
                boolean isSuccess = true;
                 int sdk = Build.VERSION.SDK_INT;
                File resultFile = new File(dir, name + ".webp");
                if (!resultFile.exists()) {
                    // An existing file with the same name is overwritten.
                    resultFile.createNewFile();
                }
                outputStream = new FileOutputStream(resultFile);
                if( sdk >= Build.VERSION_CODES.R){
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 99, outputStream);
                }else {
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.WEBP, 99, outputStream);
                }
                if (isSuccess) {
                    return resultFile;
                } else {
                    resultFile.delete();
                }
            } catch (Exception e) {
                DataReportUtils.reportException(e);
                // Failures are reported and then rethrown to the caller.
                throw e;
            } finally {
                // The stream is closed on every path, including the early return of the file.
                IoUtils.closeQuietly(outputStream);
            }
        }
        return null;
    }

}
