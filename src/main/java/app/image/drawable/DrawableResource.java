package app.image.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.image.decode.BitmapProvidingDrawable;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import util.Checks;

/**
 * An abstract {@link Resource} class for wrapping {@link Drawable}'s.
 */
public abstract class DrawableResource implements Resource<Drawable>, Initializable {
  /**
   * This field is never null; the constructor rejects null.
   */
  public final Drawable drawable;

  public DrawableResource(Drawable drawable) {
    this.drawable = (Drawable) Checks.checkNotNull(drawable);
  }

  @Override
  @NonNull
  public final Drawable get() {
    // Callers get a fresh drawable from the constant state, so they do not share mutable state. A
    // drawable without constant state is returned as the same instance every time.
    Drawable.ConstantState constantState = drawable.getConstantState();
    return constantState == null ? drawable : constantState.newDrawable();
  }

  @Override
  public void initialize() {
    // Only bitmap-backed drawables get prepareToDraw before the first draw; other types are left
    // as they are.
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof BitmapProvidingDrawable) {
      ((BitmapProvidingDrawable) drawable)
              .getBitmap()
              .prepareToDraw();
    }
  }
}
