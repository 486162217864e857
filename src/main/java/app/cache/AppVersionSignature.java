package app.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import imagekey.CacheKey;

/**
 * Gives each package one version key, shared by all callers in the process.
 */
public abstract class AppVersionSignature {
  public static final ConcurrentMap signatureCache = new ConcurrentHashMap<>();

  /**
   * Returns null, after logging, when the package manager cannot find this package.
   */
  public static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
      return null;
    }
  }

  // Falls back to a random value when the package info is unavailable
  public static String getVersionString(PackageInfo packageInfo) {
    if (packageInfo != null) {
      return String.valueOf(packageInfo.versionCode);
    } else {
      // A random value makes keys from this run match no stored entry, so old cache data is not
      // reused.
      return UUID.randomUUID().toString();
    }
  }

  public static CacheKey getSignature(Context context) {
    String key = context.getPackageName();
    ConcurrentMap cache = signatureCache;
    CacheKey signature = (CacheKey) cache.get(key);
    // Two threads can both get here and build a signature; putIfAbsent keeps the first one stored,
    // and both callers return it.
    if (signature == null) {
      signature = createSignature(context);
      CacheKey alternate = (CacheKey) cache.putIfAbsent(key, signature);
      if (alternate != null) {
        signature = alternate;
      }
    }
    return signature;
  }

  public static CacheKey createSignature(Context context) {
    String versionString = getVersionString(getPackageInfo(context));
    return new ObjectKey(versionString);
  }
}
