package com.airbnb.lottie.utils;

import a6.i_2;
import a6.l_2;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class a_2 {
  public float a = 0;
  public float b = 0;
  public float c = 0;
  public int d = 0;
    // Reused by k() so that no new array is allocated on every call.
  public float[] e = null;

  public a_2(float a, float b, float c, int d) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = null;
  }

  public a_2(a_2 other) {
    this.a = other.a;
    this.b = other.b;
    this.c = other.c;
    this.d = other.d;
    this.e = null;
  }

  public void a(Paint paint) {
    // A fully transparent colour would draw nothing, so the shadow layer is cleared instead.
    if (Color.alpha(d) > 0) {
      // Paint.setShadowLayer with radius 0 removes the shadow, so the radius is kept at least
      // Float.MIN_VALUE.
      paint.setShadowLayer(Math.max(a, Float.MIN_VALUE), b, c, d);
    } else {
      paint.clearShadowLayer();
    }
  }

  public void b(OffscreenLayer.a_2 paintWrapper) {
    if (Color.alpha(d) > 0) {
      // Stores this instance itself, so later changes to it show through the wrapper.
      paintWrapper.d = this;
    } else {
      paintWrapper.d = null;
    }
  }

  public void c(int newAlpha, Paint paint) {
    // newAlpha is clamped to 0..255 before being combined with the colour's own alpha.
    newAlpha = l_2.l(Color.alpha(d), i_2.c(newAlpha, 0, 255));
    if (newAlpha > 0) {
        int color = Color.argb(newAlpha, Color.red(this.d), Color.green(this.d), Color.blue(this.d));
      paint.setShadowLayer(Math.max(a, Float.MIN_VALUE), b, c, color);
    } else {
      paint.clearShadowLayer();
    }
  }

  public void d(int multiplierAlpha, OffscreenLayer.a_2 paintWrapper) {
    // Works on a copy, so this instance keeps its own colour.
    paintWrapper.d = new a_2(this);
    paintWrapper.d.i(multiplierAlpha);
  }

  public int e() {
    return d;
  }

  public float f() {
    return b;
  }

  public float g() {
    return c;
  }

  public float h() {
    return a;
  }

  public void i(int multiplierAlpha) {
    multiplierAlpha = i_2.c(multiplierAlpha, 0, 255);
    // Scales only the alpha, e.g. alpha 200 with multiplier 128 gives round(200 * 128 / 255) =
    // 100.
    d = Color.argb(
        Math.round(((float) Color.alpha(d)) * ((float) multiplierAlpha) / 255f),
        Color.red(d), Color.green(d), Color.blue(d));
  }

  public boolean j(a_2 other) {
    return a == other.a && b == other.b && c == other.c && d == other.d;
  }

  /**
   * Maps the offset as a vector, which ignores translation, and maps the radius; this instance is
   * changed in place.
   */
  public void k(Matrix matrix) {
    if (e == null) {
      e = new float[2];
    }
    e[0] = b;
    e[1] = c;
    matrix.mapVectors(e);
    b = e[0];
    c = e[1];
    a = matrix.mapRadius(a);
  }
}
