package com.ralrazo.aurora.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.AppContext;
import com.ralrazo.aurora.model.MediaBean;
import com.ralrazo.aurora.utils.BitmapUtils;
import com.ralrazo.aurora.utils.ExifUtils;
import com.ralrazo.aurora.utils.IoUtils;

import intent.AppLogger;
import intent.DensityUtils;
import intent.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import resourcecache.AssetListCache;
import app.toast.ToastUtils;

/**
 * Process-wide bitmap loader with one in-memory LRU cache, keyed by file path, asset path,
 * drawable name or URI string.
 */
public class ImageLoader {
    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public final LruCache<String, Bitmap> memoryCache;
    public static ImageLoader instance;

    /**
     * Double-checked lazy creation; the field is not volatile, so a second instance is possible
     * only under a race.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public ImageLoader() {
        // Measured in kilobytes so that it matches sizeOf below; for example a 256 MB heap gives
        // 262144 KB and a cache of 21845 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 12;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in KB of pixel data, not counted, so large bitmaps push out
                // more entries.
                return value.getByteCount() / 1024;
            }
        };
    }

    public void cacheUriBitmap(Uri uri, Bitmap bitmap) {
        if (uri != null) {
            memoryCache.put(uri.toString(), bitmap);
        }
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (key != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns true only when the URL path started a Glide load; a local hit returns false, as does
     * an empty URL.
     */
    public boolean loadIntoView(Context context, String resourceName, File file, Uri uri, String url, ImageView imageView, RequestOptions requestOptions) {
        if (loadIntoViewInternal(context, resourceName, file, uri, imageView)) {
            return false;
        }
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (requestOptions == null) {
            // Default options when the caller passes none.
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        }
        Glide.with(getAppContext()).applyDefaultRequestOptions(requestOptions).asDrawable().load(url).into(imageView);
        return true;
    }

    /**
     * Tries sources in a fixed order: drawable by name, existing file, URI, then a material asset
     * as .webp and then .png. Returns false if none applies.
     */
    public final boolean loadIntoViewInternal(Context context, String resourceName, File file, Uri uri, ImageView imageView) {
        int identifier;
        if (StringUtils.isEmpty(resourceName)) {
            identifier = 0;
        } else {
            identifier = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
        if (identifier != 0) {
            imageView.setImageResource(identifier);
        } else if (file != null && file.exists()) {
            // File and URI loads decode on the calling thread at thumbnail size and go through the
            // cache.
            imageView.setImageBitmap(loadFile(context, file.getAbsolutePath(), true));
        } else if (uri != null) {
            imageView.setImageBitmap(loadUri(context, uri, true));
        } else if (AssetListCache.getInstance().hasAsset("material", resourceName + ".webp")) {
            imageView.setImageBitmap(loadMaterialBitmap(context, "material" + File.separator + resourceName + ".webp"));
        } else if (AssetListCache.getInstance().hasAsset("material", resourceName + ".png")) {
            imageView.setImageBitmap(loadMaterialBitmap(context, "material" + File.separator + resourceName + ".png"));
        } else {
            return false;
        }
        return true;
    }

    public Bitmap loadMaterialBitmap(Context context, String path) {
        return loadAsset(context, path, true);
    }

    public Bitmap loadAsset(Context context, String path, boolean useCache) {
        return loadAssetBitmap(context, path, getThumbnailSize(context), useCache);
    }

    /**
     * Reads the bounds first to pick a power-of-two sample size, then decodes. Returns null for
     * missing resources or unknown bounds.
     */
    public final Bitmap decodeResourceSampled(Resources resources, int resId, int maxSize) {
        if (resources != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles the sample size until half of the current width and height are both within
            // maxSize. For example 4000x3000 with maxSize 1000 gives sample size 2; maxSize 0 or
            // less keeps full size.
            if (maxSize > 0) {
                while (true) {
                    width /= 2;
                    // Width is halved before the test but height is halved only after it, so the
                    // two move out of step.
                    if (width <= maxSize && height / 2 <= maxSize) {
                        break;
                    }
                    height /= 2;
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(resources, resId, options);
        }
        return null;
    }

    /**
     * The content URI is opened twice, since the bounds pass uses up the first stream.
     */
    public final Bitmap decodeUriSampled(Uri uri, int maxSize) {
        InputStream inputStream = null;
        BitmapFactory.Options options = null;
        try {
            inputStream = getAppContext().getContentResolver().openInputStream(uri);
            options = computeSampleOptions(inputStream, maxSize);
        } catch (Exception e) {
            AppLogger.log("decodeBitmap", "exception = " + e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        if (options != null) {
            InputStream openInputStream = null;
            try {
                openInputStream = getAppContext().getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(openInputStream, new Rect(), options);
                try {
                    // If the EXIF rotation lookup fails, the unrotated bitmap is returned.
                    int rotation = ExifUtils.getUriRotation(uri);
                    if (rotation != 0) {
                        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, rotation);
                        // The source is recycled only when rotate returned a new bitmap, so a
                        // returned bitmap is never recycled.
                        if (rotated != bitmap) {
                            BitmapUtils.recycleBitmap(bitmap);
                        }
                        return rotated;
                    }
                    return bitmap;
                } catch (Exception e2) {
                    return bitmap;
                }
            } catch (Exception e3) {
                AppLogger.log("decodeBitmap", "exception2 = " + e3);
            } finally {
                IoUtils.closeQuietly(openInputStream);
            }
        }
        return null;
    }

    /**
     * The stream must support mark and reset for the second decode to begin at the start; a reset
     * failure is only printed and decoding still goes ahead.
     */
    public final Bitmap decodeStreamSampled(InputStream inputStream, int maxSize) {
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Rect rect = new Rect();
            BitmapFactory.decodeStream(inputStream, rect, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                return null;
            }
            int sampleSize = 1;
            if (maxSize > 0) {
                while (true) {
                    width /= 2;
                    if (width <= maxSize && height / 2 <= maxSize) {
                        break;
                    }
                    height /= 2;
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try {
                inputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return BitmapFactory.decodeStream(inputStream, rect, options);
        }
        return null;
    }

    public final Bitmap decodeFileSampled(String path, int maxSize) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (maxSize > 0) {
            while (true) {
                width /= 2;
                if (width <= maxSize && height / 2 <= maxSize) {
                    break;
                }
                height /= 2;
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int rotation = ExifUtils.getFileRotation(path);
        if (rotation != 0) {
            Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, rotation);
            // Unlike the URI path, this recycles the source even if rotate returned the same
            // object.
            BitmapUtils.recycleBitmap(bitmap);
            return rotated;
        }
        return bitmap;
    }

    public Bitmap loadUriBitmap(Uri uri, int maxSize, boolean useCache) {
        if (uri == null) {
            return null;
        }
        if (useCache) {
            Bitmap cachedUriBitmap = getInstance().getCachedUriBitmap(uri);
            if (cachedUriBitmap != null && !cachedUriBitmap.isRecycled()) {
                return cachedUriBitmap;
            }
        }
        String uriString = uri.toString();
        Bitmap bitmap = null;
        // Android asset URIs go to AssetManager by path, because the content resolver is not used
        // for them.
        if (uriString.startsWith("file:///android_asset/")) {
            return loadAssetBitmap(getAppContext(), uriString.replace("file:///android_asset/", ""), maxSize, true);
        }
        // On OutOfMemoryError it retries at half and then a quarter of maxSize; a third failure
        // propagates to the caller.
        try {
            bitmap = decodeUriSampled(uri, maxSize);
        } catch (OutOfMemoryError e) {
            try {
                bitmap = decodeUriSampled(uri, maxSize / 2);
            } catch (OutOfMemoryError e2) {
                bitmap = decodeUriSampled(uri, maxSize / 4);
            }
        } catch (Exception e3) {
            /* 阻止崩溃 */
        }
        // Only live bitmaps are cached, so a miss is never stored as null.
        if (bitmap != null && !bitmap.isRecycled() && useCache) {
            getInstance().cacheUriBitmap(uri, bitmap);
        }
        return bitmap;
    }

    /**
     * The user's own widget picture (files/widget_custom_bg), decoded to at most size px; null when
     * there is none. The caller rounds it, so radius is not applied here.
     */
    public Bitmap loadCustomSkinBitmap(Context context, int radius, int size) {
        File file = new File(context.getFilesDir(), "widget_custom_bg");
        return file.exists() ? loadFileBitmap(file.getPath(), size, true) : null;
    }

    public Bitmap loadFileBitmap(String path, int maxSize, boolean useCache) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        if (useCache) {
            Bitmap cachedBitmap = getInstance().getCachedBitmap(path);
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                return cachedBitmap;
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = decodeFileSampled(path, maxSize);
        } catch (OutOfMemoryError e) {
            try {
                bitmap = decodeFileSampled(path, maxSize / 2);
            } catch (OutOfMemoryError e2) {
                bitmap = decodeFileSampled(path, maxSize / 4);
            }
        } catch (Exception e3) {
            /* 阻止崩溃 */
        }
        if (bitmap != null && !bitmap.isRecycled() && useCache) {
            getInstance().cacheBitmap(path, bitmap);
        }
        return bitmap;
    }

    public Bitmap loadUri(Context context, Uri uri, boolean useCache) {
        return loadUriBitmap(uri, getThumbnailSize(context), useCache);
    }

    public Bitmap loadFile(Context context, String path, boolean useCache) {
        return loadFileBitmap(path, getThumbnailSize(context), useCache);
    }

    public Bitmap loadMediaThumbnail(MediaBean mediaBean, int maxSize, boolean useCache) {
        if (mediaBean == null || StringUtils.isEmpty(mediaBean.getContentUri())) {
            return null;
        }
        Uri contentUri = mediaBean.parseContentUri();
        // Videos get a frame through Glide and block on it, so this must not run on the main
        // thread.
        if (mediaBean.isVideo()) {
            if (useCache) {
                Bitmap cachedUriBitmap = getInstance().getCachedUriBitmap(contentUri);
                if (cachedUriBitmap != null && !cachedUriBitmap.isRecycled()) {
                    return cachedUriBitmap;
                }
            }
            // Target width maxSize, with -1 for the height.
            Future<Bitmap> future = Glide.with(getAppContext()).asBitmap().override(maxSize, -1).load(contentUri).submit();
            Bitmap bitmap = null;
            try {
                bitmap = future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null && !bitmap.isRecycled() && useCache) {
                getInstance().cacheUriBitmap(contentUri, bitmap);
            }
            return bitmap;
        }
        return loadUriBitmap(contentUri, maxSize, useCache);
    }

    public Bitmap loadMedia(MediaBean mediaBean, int maxSize, boolean useCache) {
        if (mediaBean == null) {
            return null;
        }
        return loadMediaThumbnail(mediaBean, maxSize, useCache);
    }

    public Bitmap loadResourceBitmap(Context context, int resId, int maxSize) {
        if (context != null && context.getResources() != null) {
            Resources resources = context.getResources();
            try {
                return decodeResourceSampled(resources, resId, maxSize);
            } catch (OutOfMemoryError e) {
                try {
                    return decodeResourceSampled(resources, resId, maxSize / 2);
                } catch (OutOfMemoryError e2) {
                    return decodeResourceSampled(resources, resId, maxSize / 4);
                }
            } catch (Exception e3) {
                /* 阻止崩溃 */
            }
        }
        return null;
    }

    /**
     * Drawables are looked up in the application's package, but decoded with the passed context's
     * resources.
     */
    public Bitmap loadDrawableByName(Context context, String name, int maxSize, boolean useCache) {
        if (useCache) {
            Bitmap cachedBitmap = getInstance().getCachedBitmap(name);
            if (BitmapUtils.isBitmapValid(cachedBitmap)) {
                return cachedBitmap;
            }
        }
        Resources resources = getAppContext().getResources();
        int identifier = resources.getIdentifier(name, "drawable", getAppContext().getPackageName());
        if (identifier == 0) {
            return null;
        }
        Bitmap bitmap = loadResourceBitmap(context, identifier, maxSize);
        if (useCache && BitmapUtils.isBitmapValid(bitmap)) {
            getInstance().cacheBitmap(name, bitmap);
        }
        return bitmap;
    }

    public Bitmap loadResource(Context context, int resId) {
        return loadResourceBitmap(context, resId, getThumbnailSize(context));
    }

    public Bitmap decodeResource(Context context, int resId, int maxSize) {
        return decodeResourceSampled(context.getResources(), resId, maxSize);
    }

    /**
     * Returns the larger screen side less 20dp of padding on each edge; for example 1080x2400 at
     * 3x density gives 2400-120=2280.
     */
    public int getThumbnailSize(Context context) {
        if (context == null) {
            context = getAppContext();
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return Math.max(width - (this.padding * 2), height - (this.padding * 2));
    }

    public Bitmap getCachedUriBitmap(Uri uri) {
        if (uri != null) {
            return this.memoryCache.get(uri.toString());
        }
        return null;
    }

    /**
     * Bounds-only pass with the same sampling rule as the decoders; the stream is left consumed,
     * and the result is null when the bounds are unknown.
     */
    public static BitmapFactory.Options computeSampleOptions(InputStream inputStream, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, new Rect(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (maxSize > 0) {
            while (true) {
                width /= 2;
                if (width <= maxSize && height / 2 <= maxSize) {
                    break;
                }
                height /= 2;
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return options;
    }

    public Bitmap getCachedBitmap(String key) {
        if (key != null) {
            return this.memoryCache.get(key);
        }
        return null;
    }

    /**
     * Order: drawable by name, then the first existing file among the files, then a material
     * asset. If the files are valid, assets are not tried even when no file loads.
     */
    public Bitmap loadBitmapFromFiles(Context context, String name, File[] files) {
        int identifier = StringUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (identifier != 0) {
            try {
                return loadResource(context, identifier);
            } catch (OutOfMemoryError e) {
                ToastUtils.show(context, R.string.waring_out_of_memory);
                return null;
            }
        }
        if (files != null && files.length > 0 && IoUtils.isValidFiles(files)) {
            for (File file : files) {
                if (file.exists()) {
                    try {
                        return loadUri(context, Uri.fromFile(file), true);
                    } catch (OutOfMemoryError e2) {
                        // Out of memory on one file shows a toast and then moves on to the next
                        // file.
                        ToastUtils.show(context, R.string.waring_out_of_memory);
                    }
                }
            }
            return null;
        } else if (AssetListCache.getInstance().hasAsset("material", name + ".webp")) {
            try {
                return loadMaterialBitmap(context, "material" + File.separator + name + ".webp");
            } catch (OutOfMemoryError e3) {
                ToastUtils.show(context, R.string.waring_out_of_memory);
                return null;
            }
        } else if (AssetListCache.getInstance().hasAsset("material", name + ".png")) {
            try {
                return loadMaterialBitmap(context, "material" + File.separator + name + ".png");
            } catch (OutOfMemoryError e4) {
                ToastUtils.show(context, R.string.waring_out_of_memory);
                return null;
            }
        } else {
            return null;
        }
    }

    public Bitmap loadAssetBitmap(Context context, String path, int maxSize, boolean useCache) {
        Bitmap bitmap = null;
        if (context != null && !StringUtils.isEmpty(path)) {
            if (useCache) {
                Bitmap cachedBitmap = getInstance().getCachedBitmap(path);
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    return cachedBitmap;
                }
            }
            AssetManager assets = context.getAssets();
            InputStream inputStream = null;
            try {
                // Open failures are printed and lead to a null return, not an exception.
                inputStream = assets.open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream == null) {
                return null;
            }
            try {
                bitmap = decodeStreamSampled(inputStream, maxSize);
            } catch (OutOfMemoryError e2) {
                try {
                    // Retries reuse the same stream, which may already be read past its start.
                    bitmap = decodeStreamSampled(inputStream, maxSize / 2);
                } catch (OutOfMemoryError e3) {
                    bitmap = decodeStreamSampled(inputStream, maxSize / 4);
                }
            } catch (Exception e4) {
                /* 阻止崩溃 */
            }
            if (bitmap != null && !bitmap.isRecycled() && useCache) {
                getInstance().cacheBitmap(path, bitmap);
            }
        }
        return bitmap;
    }

    public final int thumbnailSize = 1080;
    public final int padding = DensityUtils.dpToPx(20);
}
