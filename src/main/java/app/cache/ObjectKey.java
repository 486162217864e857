package app.cache;

import java.security.MessageDigest;

import imagekey.CacheKey;
import imageutil.Checks;

/**
 * Wraps any non-null object; disk key and equality both come from that object.
 */
public final class ObjectKey implements CacheKey {
  public final Object object;

  public ObjectKey(Object object) {
    this.object = Checks.checkNotNull(object);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // The disk key uses toString, so objects that are equal must also give the same text, or the
    // memory and disk caches will not agree.
    messageDigest.update(object.toString().getBytes(CacheKey.CHARSET));
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ObjectKey) {
      return object.equals(((ObjectKey) other).object);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{object=" + object + '}';
  }
}
