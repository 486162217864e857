package app.image.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

public final class SimpleDrawableResource extends DrawableResource {

  /**
   * Null input yields a null resource instead of failing the constructor's not-null check.
   */
  public static Resource create(Drawable drawable) {
    if (drawable != null) {
      return new SimpleDrawableResource(drawable);
    } else {
      return null;
    }
  }

  public SimpleDrawableResource(Drawable drawable) {
    super(drawable);
  }

  @Override
  public Class getResourceClass() {
    return drawable.getClass();
  }

  @Override
  public int getSize() {
    // Intrinsic sizes can be -1 or 0, so any non-positive product is clamped to 1. For example, -1
    // × 10 × 4 = -40 becomes 1.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
  }
}
