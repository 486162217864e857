package mediation.ad;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import mediation.ad.adapter.MopubSupport;
import mediation.ad.adapter.BannerAdLoader;
import mediation.ad.adapter.DtSupport;

/**
 * 广告配置，通过 AdConfigBuilder 创建
 */
public class AdConfig {

    public String placementId;

    public int priority;

    public boolean cacheEnabled;

    public boolean preloadEnabled;

    public Set<String> mediaKeys;

    public Set<String> blockedKeys;

    public String group;

    public String dtKey;

    public long loadTimeout;

    public long showTimeout;

    public long refreshTimeout;

    public long expireTime;

    public AdConfig() {
        // Defaults: priority 1, caching and preloading off, 15000 ms each for load, show and
        // refresh, and 30000 ms to expire.
        priority = 1;
        cacheEnabled = false;
        preloadEnabled = false;
        blockedKeys = new HashSet<>();
        loadTimeout = 15 * 1000;
        showTimeout = 15 * 1000;
        refreshTimeout = 15 * 1000;
        expireTime = 30 * 1000;
    }

    public String getGroup() {
        return this.group;
    }

    public static class AdConfigBuilder {

        public AdConfig config;

        public AdConfigBuilder() {
            config = new AdConfig();
            // Each config gets its own copy of the supported media keys, so later edits do not
            // leak into the shared set.
            config.mediaKeys = new HashSet<>(BannerAdLoader.supportedMediaKeys);
        }

        public AdConfigBuilder setPlacementId(String placementId) {
            config.placementId = placementId;
            return this;
        }

        public AdConfig build() {
            return config;
        }

        public AdConfigBuilder setGroup(String group) {
            config.group = group;
            return this;
        }
    }

    /**
     * 判断广告id中是否包含谷歌广告源
     */
    public boolean hasAdmMedia() {
        // An empty placement id means false even when matching keys exist. Because
        // containsMediaKey matches substrings, a configured "adm_media" alone satisfies most of
        // these names, but not "adm_open".
        if (TextUtils.isEmpty(placementId) || (
                !containsMediaKey("adm_media") &&
                        !containsMediaKey("adm_media_m") &&
                        !containsMediaKey("adm_media_h") &&
                        !containsMediaKey("adm_media_banner") &&
                        !containsMediaKey("adm_media_mrec") &&
                        !containsMediaKey("adm_media_norefresh_mrec") &&
                        !containsMediaKey("adm_media_quick_banner") &&
                        !containsMediaKey("adm_media_quick_mrec") &&
                        !containsMediaKey("adm_media_interstitial_hplus") &&
                        !containsMediaKey("adm_media_interstitial_h") &&
                        !containsMediaKey("adm_media_interstitial_m") &&
                        !containsMediaKey("adm_media_interstitial") &&
                        !containsMediaKey("adm_open")
        )) {
            return false;
        }
        return true;
    }

    public boolean hasLovinMedia() {
        try {
            // Any exception, from the availability check or from the key lookups, is logged and
            // reported as no lovin source.
            if (!MopubSupport.isAvailable()) {
                return false;
            }
            if (!containsMediaKey("lovin_media") &&
                    !containsMediaKey("lovin_media_interstitial") &&
                    !containsMediaKey("lovin_media_banner") &&
                    !containsMediaKey("lovin_media_mrec") &&
                    !containsMediaKey("lovin_media_norefresh_mrec") &&
                    !containsMediaKey("lovin_open")) {
                return false;
            }
        } catch (Exception e) {
            AdLogger.logErrorDefaultTag("hasMopub ex = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 判断是否存在dt广告源
     */
    public boolean hasDtMedia() {
        // All three must hold: the support check passes, dtKey is non-empty, and one dt key
        // matches.
        if (!DtSupport.isAvailable() || TextUtils.isEmpty(dtKey) || (!containsMediaKey("dt_media_interstitial")
                && !containsMediaKey("dt_media_banner")
                && !containsMediaKey("dt_media_mrec"))) {
            return false;
        }
        return true;

    }

    /**
     * 判断广告是否开启了引流
     */
    public boolean hasDrainage() {
        // This is an exact set lookup, unlike the substring match in containsMediaKey, and it also
        // needs a non-empty group.
        return !TextUtils.isEmpty(group) && mediaKeys.contains("drainage");
    }

    public boolean containsMediaKey(String mediaKey) {
        for (String key : mediaKeys) {
            // This tests whether the argument contains a configured key, not the reverse. For
            // example, the key "adm_media" matches the argument "adm_media_banner". A null
            // argument or an empty set gives false.
            if (mediaKey != null && mediaKey.contains(key)) {
                return true;
            }
        }
        return false;
    }

}
