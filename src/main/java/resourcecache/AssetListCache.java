package resourcecache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.AppContext;

/**
 * Process-wide cache of asset folder listings, keyed by folder name; entries are never evicted or
 * refreshed.
 */
public class AssetListCache {
    public static AssetListCache instance;
    public final HashMap listCache = new HashMap();

    public static AssetListCache getInstance() {
        AssetListCache assetListCache;
        if (instance == null) {
            synchronized (AssetListCache.class) {
                if (instance == null) {
                    instance = new AssetListCache();
                }
                assetListCache = instance;
            }
            return assetListCache;
        }
        return instance;
    }

    /**
     * A folder already cached but lacking the name is listed again, so each miss costs a fresh
     * AssetManager.list call. Any exception, including a missing context, yields false.
     */
    public boolean hasAsset(String folder, String fileName) {
        List list;
        try {
            List assetList = (List) this.listCache.get(folder);
            if (assetList != null && assetList.contains(fileName)) {
                return true;
            }
            String[] names = AppContext.getContext().getAssets().list(folder);
            if (names != null) {
                list = Arrays.asList(names);
            } else {
                list = new ArrayList();
            }
            // HashMap is unsynchronized, so concurrent callers can race on this put.
            this.listCache.put(folder, list);
            return list.contains(fileName);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasMaterialAsset(String fileName) {
        return hasAsset("material", fileName);
    }
}
