package app.cache;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import imagekey.CacheKey;
import imageutil.Hashing;

/**
 * Cache key that tells apart images made in light and night mode for the same app version.
 */
public final class UiModeKey implements CacheKey {
  public final int uiMode;

  public final CacheKey signature;

  public UiModeKey(int uiMode, CacheKey signature) {
    this.uiMode = uiMode;
    this.signature = signature;
  }

  public static CacheKey create(Context context) {
    CacheKey signature = AppVersionSignature.getSignature(context);
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    int uiMode = configuration.uiMode;
    // 0x30 keeps only the night-mode bits
    return new UiModeKey(uiMode & 0x30, signature);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messages) {
    // The signature is hashed before the mode; changing this order changes every disk key already
    // written.
    signature.updateDiskCacheKey(messages);
    // Writes the mode as 4 big-endian bytes, so 0x20 becomes 00 00 00 20.
    byte[] bytes = ByteBuffer.allocate(4)
        .putInt(uiMode)
        .array();
    messages.update(bytes);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof UiModeKey && uiMode == ((UiModeKey) other).uiMode && signature.equals(((UiModeKey) other).signature);
  }

  @Override
  public int hashCode() {
    return Hashing.hash(signature, uiMode);
  }
}
