package q5;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import b6.LottieValueCallback;
import r5.BaseKeyframeAnimation;
import r5.PathKeyframeAnimation;
import shapemodel.ShapePath;
import u5.KeyPath;
import a6.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds this shape's path from its keyframed path data and trims it with the simultaneous trims
 * placed before it. The result is cached in path until a change clears pathValid.
 */
public class ShapePathContent implements PathContent, BaseKeyframeAnimation.AnimationListener, GreedyContent {
  public final String name;
  public final boolean hidden;
  public final LottieDrawable drawable;
  public final PathKeyframeAnimation trimAnimation;
  public final Path path = new Path();
  public final TrimPathModifier trimModifier = new TrimPathModifier();

  public boolean pathValid;

  public ShapePathContent(
      LottieDrawable drawable, BaseLayer layer, ShapePath shape) {
    name = shape.getName();
    hidden = shape.isHidden();
    this.drawable = drawable;
    // Animation of the shape's path data; getPath reads its value, and setPathModifiers feeds it
    // the preceding modifiers.
    trimAnimation = shape.getPathData().createAnimation();
    layer.j(trimAnimation);
    trimAnimation.addUpdateListener(this);
  }

  /**
   * Clears the cache so the next getPath rebuilds, then asks the drawable to redraw.
   */
  private void invalidate() {
    pathValid = false;
    drawable.invalidateSelf();
  }

  @Override
  public void addValueCallback(Object property, LottieValueCallback callback) {
    if (property == LottieProperty.P) {
      trimAnimation.setValueCallback(callback);
    }
  }

  @Override
  public void onValueChanged() {
    invalidate();
  }

  @Override
  public void setContents(List contentsBefore, List contentsAfter) {
    // Stays null when no modifier precedes this shape, and null is what setPathModifiers receives
    // then.
    List<PathModifier> pathModifiers = null;
    for (int i = 0; i < contentsBefore.size(); i++) {
      DrawableContent content = (DrawableContent) contentsBefore.get(i);
      if (content instanceof TrimPath) {
        TrimPath trimPath = (TrimPath) content;
        // Only simultaneous trims are applied here; trims of other types are ignored. Registering
        // as listener makes any trim change invalidate the cached path.
        if (trimPath.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
          trimModifier.addTrimPath(trimPath);
          trimPath.addListener(this);
        }
      } else if (content instanceof PathModifier) {
        if (pathModifiers == null) {
          pathModifiers = new ArrayList<>();
        }
        PathModifier pathModifier = (PathModifier) content;
        pathModifier.addListener(this);
        pathModifiers.add(pathModifier);
      }
    }
    trimAnimation.setPathModifiers(pathModifiers);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    if (pathValid && !trimAnimation.isValid()) {
      return path;
    }
    path.reset();

    // A hidden shape yields an empty path, which is cached as valid.
    if (hidden) {
      pathValid = true;
      return path;
    }

    Path v = (Path) trimAnimation.getValue();
    // No value leaves the path empty without setting pathValid, so the next call tries again.
    if (v == null) {
      return path;
    }
    path.set(v);
    // Set after copying, so it overrides the fill type of the source path.
    path.setFillType(Path.FillType.EVEN_ODD);
    // Trims the copy, so the animation's own value is left as it was.
    trimModifier.applyTrimPath(path);
    pathValid = true;
    return path;
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }
}
