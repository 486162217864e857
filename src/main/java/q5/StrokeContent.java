package q5;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.utils.a_2;

import b6.LottieValueCallback;
import r5.BaseKeyframeAnimation;
import r5.ColorKeyframeAnimation;
import r5.ValueCallbackKeyframeAnimation;

/**
 * Stroke drawn with a color and an optional color filter.
 */
public class StrokeContent extends BaseStrokeContent {
  public final BaseLayer layer;
  public final String name;
  public final boolean hidden;

  public final BaseKeyframeAnimation colorAnimation;
  public BaseKeyframeAnimation colorFilterAnimation;

  public StrokeContent(
      LottieDrawable drawable, BaseLayer layer, ShapeStroke stroke) {
    super(
        drawable,
        layer,
        stroke.b().toPaintCap(),
        stroke.e().toPaintJoin(),
        stroke.g(),
        stroke.i(),
        stroke.j(),
        stroke.f(),
        stroke.d());
    this.layer = layer;
    this.name = stroke.h();
    hidden = stroke.k();
    colorAnimation = stroke.c().a();
    // Color changes reach onValueChanged on this content.
    colorAnimation.addUpdateListener(this);
    layer.j(colorAnimation);
  }

  @Override
  public void addValueCallback(Object property, LottieValueCallback callback) {
    // The superclass gets every property first; only color and color filter are handled here.
    super.addValueCallback(property, callback);
    if (property == LottieProperty.b) {
      colorAnimation.setValueCallback(callback);
    } else if (property == LottieProperty.K) {
      if (colorFilterAnimation != null) {
        layer.H(colorFilterAnimation);
      }
      // A null callback only removes the filter animation. Otherwise a new one wraps the callback.
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new ValueCallbackKeyframeAnimation(callback);
        // Listening here makes filter changes reach onValueChanged like color changes do.
        colorFilterAnimation.addUpdateListener(this);
        layer.j(colorFilterAnimation);
      }
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha, a_2 shadowParams) {
    // Hidden strokes leave the paint untouched and draw nothing.
    if (hidden) {
      return;
    }

    // Color is read fresh on every draw, before the superclass draws with the paint. The cast
    // requires colorAnimation to be a ColorKeyframeAnimation.
    paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());
    if (colorFilterAnimation != null) {
      paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
    }
    super.draw(canvas, parentMatrix, parentAlpha, shadowParams);
  }
}
