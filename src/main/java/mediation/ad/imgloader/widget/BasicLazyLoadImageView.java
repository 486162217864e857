package mediation.ad.imgloader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import mediation.ad.R;

import events.EventRepository;

/**
 * Image view that clips its content to rounded corners, with a separate radius for each corner.
 */
public class BasicLazyLoadImageView extends BaseLazyLoadImageView {

    public int placeholderRes = 0;

    //#########################################  for bounds ############################################
    public float radius;
    public float leftTopRadius;
    public float rightTopRadius;
    public float leftBottomRadius;
    public float rightBottomRadius;
    public float viewHeight;
    public float viewWidth;

    public BasicLazyLoadImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public BasicLazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * A nonzero uniform radius overrides all four corner attributes. Without attributes every
     * radius stays 0, giving square corners.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BasicImageView);
            radius = array.getDimension(R.styleable.BasicImageView_radius, 0);
            if (radius != 0) {
                leftTopRadius = radius;
                rightTopRadius = radius;
                leftBottomRadius = radius;
                rightBottomRadius = radius;
            } else {
                leftTopRadius = array.getDimension(R.styleable.BasicImageView_leftTopRadius, 0);
                rightTopRadius = array.getDimension(R.styleable.BasicImageView_rightTopRadius, 0);
                leftBottomRadius = array.getDimension(R.styleable.BasicImageView_leftBottomRadius, 0);
                rightBottomRadius = array.getDimension(R.styleable.BasicImageView_rightBottomRadius, 0);
            }
            array.recycle();
        }
    }

    @Override
    public final void loadImage(String url) {
        updateLoadingSet(url, false);
    }

    @Override
    public final boolean applyBitmap(Bitmap target, String key) {
        // A bitmap whose key no longer matches the current URL belongs to an earlier request that
        // finished late. It is rejected so it cannot overwrite the newer image.
        if (key.equals(currentUrl)) {
            showBitmap(target, key);
            return true;
        }
        return false;
    }

    @Override
    public void showPlaceholder() {
        // 0 means no placeholder. The transparent drawable still clears whatever image was shown
        // before.
        if (placeholderRes == 0) {
            showDrawable(new ColorDrawable(Color.TRANSPARENT), null);
        } else {
            setImageResource(placeholderRes);
        }
    }

    /**
     * isNative adds the URL to the tracked set and false removes it. Plain loadImage always
     * untracks. An empty URL shows the placeholder instead of loading.
     */
    public final void updateLoadingSet(String url, boolean isNative) {
        if (isNative) {
            EventRepository.getInstance().getTrackedUrls().add(url);
        } else {
            EventRepository.getInstance().getTrackedUrls().remove(url);
        }
        if (TextUtils.isEmpty(url)) {
            showPlaceholder();
        } else {
            super.loadImage(url);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clips only at 12 px or more per side. Both sizes are 0 until the first layout, so draws
        // before it are unclipped. Each corner is a quadratic curve with its control point at the
        // corner: radius 8 on a 100-wide view runs the top edge from x=8 to x=92.
        if (viewWidth >= 12 && viewHeight >= 12) {
            Path path = new Path();
            path.moveTo(leftTopRadius, 0);
            path.lineTo(viewWidth - rightTopRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
            path.lineTo(viewWidth, viewHeight - rightBottomRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - rightBottomRadius, viewHeight);
            path.lineTo(leftBottomRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw builds the clip path from these cached sizes, so they must be refreshed on every
        // layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
