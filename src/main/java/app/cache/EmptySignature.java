package app.cache;

import java.security.MessageDigest;

import imagekey.CacheKey;

/**
 * Key that adds nothing to the digest, so it leaves disk keys unchanged.
 */
public final class EmptySignature implements CacheKey {
  public static final EmptySignature INSTANCE = new EmptySignature();

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
