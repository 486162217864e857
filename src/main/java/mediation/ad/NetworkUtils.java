package mediation.ad;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络相关的工具类
 */
public abstract class NetworkUtils {

    public static boolean forceConnected = false;

    public static ConnectivityManager connectivityManager;

    public static String md5Hex(String text) {
        try {
            // text must not be null; getBytes uses the platform default charset, and the result is
            // 32 lowercase hex chars.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < digest.length; offset++) {
                // OR-ing with 0x100 forces three hex digits so the leading zero survives. For
                // example, byte 0x0a becomes "10a" and is trimmed to "0a".
                buf.append(Integer.toHexString(digest[offset] & 0xff | 0x100).substring(1, 3));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static float dpToPx(int dp) {
        // Uses the system display density. For example, density 2.75 turns 16 into 44.0.
        return Resources.getSystem().getDisplayMetrics().density * dp;
    }
    /**
     * 获取当前网络连接的ActiveNetworkInfo
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // The manager is cached statically from the first usable context, and later calls ignore
        // their context argument.
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (applicationContext != null) {
            connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                return connectivityManager.getActiveNetworkInfo();
            }
        }
        // Returns null when nothing is cached and no context is given.
        return null;
    }

    /**
     * 获取 ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        // context must not be null.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static boolean isNetworkAvailable(Context context) {
        // When set, this flag bypasses the real check entirely.
        if (forceConnected) {
            return true;
        }
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
