package mediation.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

import mediation.ad.adapter.BannerAdLoader;

/**
 * IVT（Invalid Traffic）环境检测器
 * 负责检测是否运行在模拟器、HOOK框架、测试环境、VPN等异常环境中
 */
public class IvtEnvironmentDetector {
    /**
     * Eager singleton; the detection results are cached on this one instance.
     */
    public static final IvtEnvironmentDetector instance = new IvtEnvironmentDetector();

    public static IvtEnvironmentDetector getInstance() {
        return instance;
    }

    /**
     * 执行全部环境检测，并上报结果事件
     */
    public void runDetection(Context context) {
        // The context must be stored before isEmulatorDetected, because hasFewSensors reads it and
        // reports false without it. Only the first non-null context is kept.
        if (contextRef == null && context != null) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        boolean emulator = isEmulatorDetected();
        if (emulator) {
            // The checks are cached after their first run, but the events are sent again on every
            // call.
            reportEvent("ivt_env_emulator_detected", "Emulator detected");
        }

        boolean debugOrHook = isDebugOrHookDetected();
        if (debugOrHook) {
            reportEvent("ivt_env_debug_or_hook_detected", "Debug or Hook framework detected");
        }

        boolean testEnv = isTestEnvironment();
        if (testEnv) {
            reportEvent("ivt_env_test_env_detected", "Test environment detected");
        }

        boolean vpn = isVpnActive(context);
        if (vpn) {
            reportEvent("ivt_env_vpn_detected", "VPN environment detected");
        }

        // Always passes false for proxyDns here.
        reportIvtType(context, emulator, debugOrHook, testEnv, vpn, false);
    }

    /**
     * 判断是否为测试环境
     */
    public boolean isTestEnvironmentFlag() {
        return isTestEnvironment();
    }

    public final boolean checkEmulatorSignals() {
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String hardware = Build.HOST;

        String[] indicators = {
                "generic", "vbox", "test-keys", "emulator", "genymotion",
                "nox", "memu", "bluestacks", "andy", "ttvm", "qemu",
                "x86", "simulator", "sdk", "droid4x", "windroy"
        };

        // Fields are joined with no separator and matched as substrings, so a hit can span two
        // fields, and short tokens like "x86" or "sdk" match anywhere.
        String combined = (fingerprint + model + manufacturer + brand + device + product + hardware).toLowerCase();
        for (String indicator : indicators) {
            if (combined.contains(indicator)) {
                return true;
            }
        }
        return false;
    }

    public Boolean debugHookCache;
    public Boolean emulatorCache;
    public Boolean monkeyCache;
    public Boolean testHarnessCache;
    public Boolean firebaseTestLabCache;
    public Boolean vpnCache;

    public static WeakReference contextRef;

    public static Context getAppContext() {
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    public static void initContext(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public final boolean isDebugOrHookDetected() {
        if (debugHookCache != null) {
            return debugHookCache;
        }
        boolean result = Debug.isDebuggerConnected() || hasXposed() || hasHookLibrary();
        debugHookCache = result;
        return result;
    }

    public final boolean isEmulatorDetected() {
        if (emulatorCache != null) {
            return emulatorCache;
        }
        boolean signal = checkEmulatorSignals();
        boolean fewSensors = hasFewSensors();
        // Both signals are required; a build-string match alone is not enough.
        boolean result = signal && fewSensors;
        emulatorCache = result;
        return result;
    }

    public final boolean hasXposed() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                // Any failure in this fallback lookup counts as not found.
                Class.forName("dalvik.system.Zygote").getDeclaredMethod("closeSocket");
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    public final boolean hasHookLibrary() {
        String[] libraries = {
                "substrate",
                "frida-gadget",
                "sandhook",
                "sandvxposed",
                "Easyhook"
        };
        for (String library : libraries) {
            if (canLoadLibrary(library)) {
                return true;
            }
        }
        return false;
    }

    public final boolean canLoadLibrary(String libraryName) {
        try {
            // If the library exists, this check also loads it into the process.
            System.loadLibrary(libraryName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public final boolean hasFewSensors() {
        try {
            Context context = getAppContext();
            if (context == null) {
                return false;
            }
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                int sensorCount = sensorManager.getSensorList(Sensor.TYPE_ALL).size();
                // The threshold is strict, so 4 sensors counts as few and 5 does not.
                return sensorCount < 5;
            }
        } catch (Exception e) {
            Log.e("IvtEnvironmentDetector", "Error checking sensor count", e);
        }
        return false;
    }

    public final boolean isTestEnvironment() {
        // All three flags are recomputed together if any one is unset.
        if (monkeyCache == null || testHarnessCache == null || firebaseTestLabCache == null) {
            monkeyCache = isUserAMonkey();
            testHarnessCache = isInTestHarness();
            firebaseTestLabCache = isFirebaseTestLab();
        }
        return (boolean) monkeyCache || (boolean) testHarnessCache || (boolean) firebaseTestLabCache;
    }

    public static boolean isUserAMonkey() {
        return ActivityManager.isUserAMonkey();
    }

    public static boolean isInTestHarness() {
        return ActivityManager.isRunningInTestHarness();
    }

    public static boolean isFirebaseTestLab() {
        // Uses BannerAdLoader's context, not contextRef, so that context must be set. A missing
        // setting compares unequal to "true" and gives false.
        return FB_TEST_LAB_VALUE.equals(Settings.System.getString(BannerAdLoader.getAppContext().getContentResolver(), FB_TEST_LAB_KEY));
    }

    private static final String FB_TEST_LAB_KEY = "firebase.test.lab";
    private static final String FB_TEST_LAB_VALUE = "true";

    public final boolean isVpnActive(Context context) {
        if (vpnCache != null) {
            return vpnCache;
        }
        // Either a VPN transport or a matching interface name is enough.
        boolean result = hasVpnTransport(context) || hasVirtualInterface();
        vpnCache = result;
        return result;
    }

    public final boolean hasVirtualInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    String name = networkInterface.getName().toLowerCase();
                    // These are substring matches, so names like "tun0" or "ppp1" count.
                    if (name.contains("tun") || name.contains("ppp")
                            || name.contains("tap") || name.contains("veth")
                            || name.contains("vpn")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IvtEnvironmentDetector", "Error checking virtual network interfaces", e);
        }
        return false;
    }

    public final boolean hasVpnTransport(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IvtEnvironmentDetector", "Error checking VPN via ConnectivityManager", e);
        }
        return false;
    }

    public final void reportEvent(String name, String description) {
        try {
            // Only the name is logged; failures are caught so detection continues.
            AdEventTracker.getInstance().logEventName(name);
        } catch (Exception e) {
            Log.e("IvtEnvironmentDetector", "Error reporting IVT event", e);
        }
    }

    /**
     * 将检测到的 IVT 类型设置为 Firebase 用户属性
     */
    public final void reportIvtType(Context context, boolean emulator, boolean debugHook,
                                boolean testEnv, boolean vpn, boolean proxyDns) {
        try {
            // Falls back to the stored context and silently skips reporting when neither is
            // available.
            Context ctx = context != null ? context : getAppContext();
            if (ctx == null) {
                return;
            }
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
            String type;
            // Only one type is reported, picked by priority: vpn, emulator, debug_hook, test_env,
            // proxy_dns, then normal.
            if (vpn) {
                type = "vpn";
            } else if (emulator) {
                type = "emulator";
            } else if (debugHook) {
                type = "debug_hook";
            } else if (testEnv) {
                type = "test_env";
            } else if (proxyDns) {
                type = "proxy_dns";
            } else {
                type = "normal";
            }
            analytics.setUserProperty("ivt_type", type);
        } catch (Exception e) {
            Log.e("IvtEnvironmentDetector", "Error setting Firebase user properties", e);
        }
    }
}
